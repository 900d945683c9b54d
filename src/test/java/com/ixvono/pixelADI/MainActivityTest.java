/*
 * Tests of the main screen. The first test starts it twice: the first start must show the floating
 * button's hint and store a flag in the intro preferences, and that flag must hide the hint on the
 * second start, whose menu then leads to settings and to the More screen. The second test stores a
 * drawable choice in Prefs, clicks the button and checks the shortcut handed to the launcher. Both
 * go through start(), which idles the looper after setup so delayed startup work has run before
 * anything is checked.
 */
package com.ixvono.pixelADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvono.pixelADI.background.FakeActivity;
import com.ixvono.pixelADI.preferences.SettingsActivity;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HINT = "Click this to create an app drawer button on home screen";

    /**
     * Searches the view tree depth-first for a TextView whose text matches exactly. contentEquals
     * compares characters only, so styled text with the same characters still counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper by 300 ms runs every message posted during startup with a
        // delay up to that long, and the hint checks depend on that work having run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void startShowsFabAndDesignKitListHintOnceAndReachesSettingsAndMore() {
        MainActivity first = start();
        assertEquals(View.VISIBLE, first.findViewById(R.id.fab).getVisibility());
        PreferenceFragment designKit = (PreferenceFragment) first.getFragmentManager()
                .findFragmentById(R.id.design_kit_container);
        assertNotNull(designKit.findPreference("designKitCategory"));
        assertTrue(shows(first.getWindow().getDecorView(), HINT));
        assertTrue(first.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE)
                .getBoolean(PrefKeys.fabClickedOnceKey, false));
        // Both activities read the same SharedPreferences within one test, so the flag written
        // during the first start is what keeps the hint off here.
        MainActivity second = start();
        assertFalse(shows(second.getWindow().getDecorView(), HINT));

        ShadowActivity shadow = shadowOf(second);
        assertTrue(shadow.clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.clickMenuItem(R.id.action_more));
        assertEquals(More.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabAsksLauncherToPinDrawerButtonWithChosenIcon() {
        // The drawable stored under adiKey is expected to become the icon resource of the pinned
        // shortcut.
        Prefs.putInt(PrefKeys.adiKey, R.drawable.b2);
        start().findViewById(R.id.fab).performClick();

        // The list from getPinnedShortcuts must hold exactly the one shortcut that the click asked
        // to pin.
        List<ShortcutInfo> pinned = App.getAppContext().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        ShortcutInfo button = pinned.get(0);
        assertEquals("Pixel Drawer", button.getId());
        assertEquals("App Drawer", button.getShortLabel().toString());
        assertEquals(R.drawable.b2, button.getIcon().getResId());
        Intent intent = button.getIntent();
        assertEquals(FakeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, intent.getAction());
    }
}
