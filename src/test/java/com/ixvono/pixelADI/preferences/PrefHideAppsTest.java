/*
 * Tests PrefHideApps against three installed apps, one of them a system app, with com.mail already
 * stored as hidden. Each test opens the screen and taps Zeta. Paid, the snackbar action writes the
 * checked apps to "hidden" and sets MonitoringService.busy. Unpaid, Back asks to save, and Yes
 * starts the purchase without writing anything or closing the screen.
 */
package com.ixvono.pixelADI.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.*;

import com.afollestad.materialdialogs.*;
import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.TestApps;
import com.ixvono.pixelADI.background.MonitoringService;
import com.ixvono.pixelADI.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PrefHideAppsTest {
    PrefHideApps screen;
    PreferenceFragment list;

    @Before
    public void installApps() {
        // The app cache is static, so it is cleared before installing, which keeps apps from
        // earlier tests out of the list.
        AppUtils.clearAppCache();
        TestApps.install("com.zeta", "Zeta", false);
        // The third argument marks com.alpha as a system app, which gives its row the "[System
        // App]" suffix.
        TestApps.install("com.alpha", "alpha", true);
        TestApps.install("com.mail", "Mail", false);
        // com.mail is stored as hidden before the screen opens, so its row starts checked.
        AppUtils.writeList(Collections.singletonList(new ListEntry("com.mail")), AppUtils.getFile("hidden"));
    }

    void startAndTapZeta() {
        screen = Robolectric.buildActivity(PrefHideApps.class).setup().get();
        list = Kit.fragment(screen, R.id.hideAppsRelativeLayout);
        Kit.click(list, "Zeta");
    }

    static List<String> hidden() {
        return AppUtils.toList(AppUtils.getStoredValue("hidden"));
    }

    @Test
    public void paidHidesTheCheckedApps() {
        Kit.buy("designkit");
        startAndTapZeta();
        PreferenceScreen rows = list.getPreferenceScreen();
        // Rows are sorted ignoring case: "alpha" comes before "Mail", where plain String order
        // would put the capitals first.
        assertEquals(3, rows.getPreferenceCount());
        assertEquals("alpha [System App]", rows.getPreference(0).getTitle());
        assertEquals("Mail", rows.getPreference(1).getTitle());
        assertTrue(((CheckBoxPreference) rows.getPreference(1)).isChecked());
        assertEquals("Zeta", rows.getPreference(2).getTitle());
        assertTrue(((CheckBoxPreference) rows.getPreference(2)).isChecked());
        // Opening the list also fills the icon cache for the listed apps.
        assertTrue(AppUtils.getIconCache().hasBitmap("com.zeta"));

        assertEquals("Hide the selected app(s)?", Kit.snackbar(screen));
        // The flag is cleared so that the assertTrue below shows that saving set it.
        MonitoringService.busy = false;
        Kit.snackbarAction(screen);
        // The saved list holds the stored com.mail followed by the newly checked com.zeta.
        assertEquals(Arrays.asList("com.mail", "com.zeta"), hidden());
        assertTrue(MonitoringService.busy);
    }

    @Test
    public void unpaidBackAsksToSaveAndYesStartsBuy() {
        startAndTapZeta();
        screen.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save changes?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("designkit", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("productId"));
        // Agreeing to save only starts the purchase; the stored list still holds only com.mail and
        // the screen stays open.
        assertEquals(Collections.singletonList("com.mail"), hidden());
        assertFalse(screen.isFinishing());
    }
}
