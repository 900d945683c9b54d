/*
 * Covers SettingsActivity's switches, side effects and root flow. Every switch must start at the
 * default the drawer reads, and toggling it must change the stored value and the drawer's layout.
 * Turning some switches on shows a delay hint or sets MonitoringService.busy, and leaving the
 * screen closes an open drawer. The Buy button shows the price only while the kit is unpaid. The
 * root option builds a pinned drawer shortcut and records analytics, then shows progress and
 * success dialogs on a timer, and leaving during that wait cancels them.
 */
package com.ixvono.pixelADI.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.a.c_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.TestApps;
import com.ixvono.pixelADI.background.DummyActivityADI;
import com.ixvono.pixelADI.background.MonitoringService;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The hint toast shown when a switch that can slow the drawer is turned on.
     */
    private static final String HINT = "Disable this if the app drawer opens after a delay";

    /** Each switch key with the default the drawer (and FakeActivity, AppListAdapter) reads. */
    private static Map<String, Boolean> drawerDefaults() {
        // A LinkedHashMap keeps the keys in insertion order, so the taps in the loop always run in
        // the same sequence.
        Map<String, Boolean> d = new LinkedHashMap<>();
        d.put(PrefKeys.vibrateOnTapKey, false);
        d.put(PrefKeys.closeDrawerInstantlyKey, false);
        d.put(PrefKeys.roundedCornersKey, false);
        d.put(PrefKeys.searchBarKey, true);
        d.put(PrefKeys.fastScrollerKey, true);
        d.put(PrefKeys.drawerTransitionKey, true);
        d.put(PrefKeys.darkStatusBarKey, false);
        d.put(PrefKeys.appSuggestionsKey, false);
        return d;
    }

    /**
     * Replaced on each open, so settings.get() refers to the most recently built activity.
     */
    private ActivityController<SettingsActivity> settings;

    private PreferenceFragment open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.settingsRelativeLayout);
    }

    /** Taps the row of the given key in the settings list. */
    private static void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(null, i, 0);
        // Idling lets the change listeners' posted work, such as toasts and flags, run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesStartAtTheDefaultsTheDrawerReads() {
        PreferenceFragment fragment = open();
        for (Map.Entry<String, Boolean> e : drawerDefaults().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), ((SwitchPreference) fragment.findPreference(e.getKey())).isChecked());
            // The fallback is the opposite of the default, so this passes only when the expected
            // value is actually stored.
            assertEquals(e.getKey(), e.getValue(), Prefs.getBoolean(e.getKey(), !e.getValue()));
        }
    }

    @Test
    public void eachSwitchIsStoredAndTheDrawerFollows() {
        PreferenceFragment fragment = open();
        for (Map.Entry<String, Boolean> e : drawerDefaults().entrySet()) {
            tap(fragment, e.getKey());
            // After one tap each stored value is the inverse of its default.
            assertEquals(e.getKey(), !e.getValue(), Prefs.getBoolean(e.getKey(), e.getValue()));
        }
        TestApps.installedFromStore();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Search bar off hides the search toolbar; suggestions on add the divider decoration.
        assertEquals(View.GONE, drawer.findViewById(R.id.my_toolbar).getVisibility());
        assertEquals(1, ((RecyclerView) drawer.findViewById(R.id.recycler_view)).getItemDecorationCount());
    }

    @Test
    public void delayHintOnlyWhenSuggestionsOrRoundedCornersTurnOnAndSuggestionsRefresh() {
        PreferenceFragment fragment = open();
        tap(fragment, PrefKeys.vibrateOnTapKey);
        // Turning on vibration shows no hint.
        assertEquals(0, ShadowToast.shownToastCount());
        MonitoringService.busy = false;
        tap(fragment, PrefKeys.appSuggestionsKey);
        // Turning on suggestions sets the busy flag and shows the hint.
        assertTrue(MonitoringService.busy);
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());
        tap(fragment, PrefKeys.roundedCornersKey);
        // Rounded corners turned on gives the second hint.
        assertEquals(2, ShadowToast.shownToastCount());
        tap(fragment, PrefKeys.appSuggestionsKey);
        tap(fragment, PrefKeys.roundedCornersKey);
        // Turning both off again shows no further hint, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingFinishesOpenDrawerAndAsksForRefresh() {
        TestApps.installedFromStore();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        open();
        MonitoringService.busy = false;
        // Pausing and stopping settings is enough to finish the drawer and set the flag.
        settings.pause().stop();
        assertTrue(drawer.isFinishing());
        assertTrue(MonitoringService.busy);
    }

    @Test
    public void buyButtonShowsPriceOnlyWhileDesignKitUnpaid() throws InterruptedException {
        open();
        Button buy = (Button) settings.get().findViewById(R.id.buy);
        // The price arrives asynchronously, so the loop waits up to 100 × 20 ms, idling each time.
        for (int i = 0; i < 100 && !"$2.99".contentEquals(buy.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("$2.99", buy.getText().toString());

        // Marks the kit as bought, as Kit.buy does, before reopening the screen.
        c_2.setPurchased(App.getAppContext(), "designkit", true);
        open();
        // The test waits and idles once so that a late price update would show here.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the kit is paid, the button keeps its plain label.
        assertEquals("Buy Design Kit", ((Button) settings.get().findViewById(R.id.buy)).getText().toString());
    }

    /** This machine grants root (su answers uid 0), so the rooted branch is the one that runs. */
    @Test
    public void rootedOpsBuildsRootDrawerThenGoesHome() {
        // User properties are cleared so that the IS_ROOTED value checked below comes from this
        // run.
        FirebaseAnalytics.userProperties.clear();
        tap(open(), PrefKeys.rootedOpsKey);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Build App Drawer using Root", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        List<ShortcutInfo> pinned = App.getAppContext().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("App Drawer", pinned.get(0).getId());
        assertEquals(DummyActivityADI.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(1, Prefs.getInt("count_root_drawer_creation", 0));
        // The second tracker hit is the creation hit, and its value is the creation count, 1.
        Map<String, String> hit = ((App) App.getAppContext()).getTracker().sent.get(1);
        assertEquals("Rooted", hit.get("&ec"));
        assertEquals("Created", hit.get("&ea"));
        assertEquals("1", hit.get("&ev"));
        assertEquals("true", FirebaseAnalytics.userProperties.get("IS_ROOTED"));
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Creating root drawer", progress.getContentView().getText().toString());

        // The progress dialog closes after a delay, so the clock is moved on two seconds before
        // looking for the success dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        MaterialDialog success = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Drawer created", success.getTitleView().getText().toString());
        success.getActionButton(DialogAction.POSITIVE).performClick();
        Intent home = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The home intent carries exactly the new-task flag and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void leavingDuringRootDrawerWaitClosesProgressAndShowsNothingMore() {
        tap(open(), PrefKeys.rootedOpsKey);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The activity is destroyed while the progress is still waiting.
        settings.pause().stop().destroy();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving the clock on afterwards shows no success dialog: the latest dialog is still the
        // closed progress one.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
