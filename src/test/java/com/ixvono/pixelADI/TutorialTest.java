/*
 * Tests of the tutorial flow, from the intro screen through the seven-page onboarding pager to the
 * main screen, and of where back on the onboarding screen leads. assertOpened checks both the next
 * started activity and that the screen it came from is finishing. Back returns to the intro,
 * unless the main screen has already run long enough to store its hint flag, in which case back
 * opens the main screen.
 */
package com.ixvono.pixelADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private static void assertOpened(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void introLeadsThroughSevenPagesToMainActivity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        assertOpened(intro, Onboarder.class);

        Onboarder onboarder = Robolectric.buildActivity(Onboarder.class).setup().get();
        ViewPager pager = onboarder.findViewById(R.id.vp_pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Index 6 is the last of the seven pages, and skip is pressed from there.
        pager.setCurrentItem(6);
        onboarder.findViewById(R.id.btn_skip).performClick();
        assertOpened(onboarder, MainActivity.class);
    }

    @Test
    public void backBeforeFabHintReturnsToIntro() {
        Onboarder onboarder = Robolectric.buildActivity(Onboarder.class).setup().get();
        onboarder.onBackPressed();
        assertOpened(onboarder, IntroActivity.class);
    }

    @Test
    public void backAfterFabHintOpensMainActivity() {
        // Starting the main screen and idling 300 ms stores the preference that marks the hint as
        // seen, which changes where back leads.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Onboarder onboarder = Robolectric.buildActivity(Onboarder.class).setup().get();
        onboarder.onBackPressed();
        assertOpened(onboarder, MainActivity.class);
    }
}
