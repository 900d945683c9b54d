/*
 * Runs DrawerActivity and the home-button FakeActivity under Robolectric against a fake package
 * manager holding Beta, Alpha Maps, the system app Clock and this app. Each test writes Prefs and
 * the list files first, opens the drawer and drains the main looper so posted work runs. It then
 * reads the grid rows, bottom sheets, started intents and toasts. Without suggestions the grid
 * runs Alpha Maps, Beta, Clock, Pixel Drawer, so row indexes name apps. Static state in AppUtils,
 * MonitoringService and DrawerActivity survives between tests, so it is reset by hand where a test
 * depends on it.
 */
package com.ixvono.pixelADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixvono.pixelADI.background.FakeActivity;
import com.ixvono.pixelADI.background.MonitoringService;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconCache;
import com.ixvono.pixelADI.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    @Before
    public void setUp() {
        AppUtils.clearAppCache(); // statics outlive the app of an earlier test
        // Reset so that a test sees busy only when its own actions queued MonitoringService work.
        MonitoringService.busy = false;
        install("com.b.beta", "Beta", false);
        install("com.a.alpha", "Alpha Maps", false);
        install("com.c.clock", "Clock", true);
        // The app itself is listed too ("Pixel Drawer").
        TestApps.packageManager().setApplicationIcon(App.getAppContext().getPackageName(), new ColorDrawable(0xff00ff00));
    }

    private static void install(String packageName, String label, boolean system) {
        TestApps.install(packageName, label, system);
        // Each app gets a solid green icon, so icon loading has a drawable to work with.
        TestApps.packageManager().setApplicationIcon(packageName, new ColorDrawable(0xff00ff00));
    }

    private static DrawerActivity open() {
        // Marks the install as coming from the store before the drawer is built; without this the
        // verification dialog appears, as in the verification test.
        TestApps.installedFromStore();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Drains the main looper so the drawer's posted work, such as laying out the grid, is done
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private static RecyclerView grid(DrawerActivity drawer) {
        return (RecyclerView) drawer.findViewById(R.id.recycler_view);
    }

    private static TextView row(DrawerActivity drawer, int position) {
        // The view holder exists only for laid-out positions; a row off screen would give null.
        return (TextView) grid(drawer).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.single_app);
    }

    private static List<String> labels(DrawerActivity drawer, int count) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < count; i++)
            labels.add(row(drawer, i).getText().toString());
        return labels;
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void pressAndHold(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding past the long-press timeout plus a margin lets the long press fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title and item rows of the bottom sheet shown last. */
    private static List<TextView> sheetRows() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Assumes the sheet's content root holds one list whose children are all TextViews, with
        // the title first.
        ViewGroup list = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add((TextView) list.getChildAt(i));
        return rows;
    }

    @Test
    public void homeButtonOpensDrawerCountsVibratesAndReloadsOnDensityChange() {
        Prefs.putBoolean("enable_vibrate_on_tap", true);
        // 120 dpi differs from Robolectric's default mdpi density of 160, so opening counts as a
        // density change that reloads the apps.
        Prefs.putInt("previous_dpi", 120);
        FakeActivity button = Robolectric.buildActivity(FakeActivity.class).setup().get();

        Intent started = shadowOf(button).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(button.isFinishing());
        assertEquals(R.anim.enter, shadowOf(button).getPendingTransitionEnterAnimationResourceId());
        assertEquals(1, Prefs.getInt("count_drawer_open", 0));
        assertTrue(((App) button.getApplication()).getTracker().sent.toString().contains("&ea=Opened"));
        assertTrue(shadowOf(button.getSystemService(android.os.Vibrator.class)).isVibrating());
        assertEquals(AppUtils.getDpi(), Prefs.getInt("previous_dpi", 0));
        // busy being set shows that a reload was queued for MonitoringService.
        assertTrue(MonitoringService.busy);
        open(); // the drawer stops the trace the button started
        assertTrue(ShadowLog.getLogsForTag("FirebasePerf").get(0).msg.startsWith("trace drawer_open took"));
    }

    @Test
    public void drawerShowsRecentsThenVisibleAppsInLabelOrderOnStoredLook() {
        Prefs.putBoolean("enable_app_suggestions", true);
        Prefs.putBoolean("enable_rounded_corners", true);
        Prefs.putBoolean("should_change_background", true);
        Prefs.putString("drawer_background_method", "Color");
        Prefs.putInt("background_color", 0xff112233);
        // A history of clock, beta, clock with beta hidden: the suggestions show Clock once, and
        // Beta is missing from both the recents and the main list.
        AppUtils.writeList(Arrays.asList(new ListEntry("com.c.clock"), new ListEntry("com.b.beta"),
                new ListEntry("com.c.clock")), AppUtils.getFile("history2"));
        AppUtils.writeList(Collections.singletonList(new ListEntry("com.b.beta")), AppUtils.getFile("hidden"));
        IconCache cache = AppUtils.getIconCache();
        // A 7-pixel cached bitmap for Alpha Maps lets the grid show that it used the cache rather
        // than the installed icon.
        cache.putBitmap("com.a.alpha", Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        AppUtils.saveIconCache(cache);

        TestApps.installedFromStore();
        ActivityController<DrawerActivity> opened = Robolectric.buildActivity(DrawerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerActivity drawer = opened.get();

        // Five cells: the recent Clock, then Alpha Maps, Clock and Pixel Drawer in label order,
        // then a cell with no label.
        assertEquals(Arrays.asList("Clock", "Alpha Maps", "Clock", "Pixel Drawer", ""), labels(drawer, 5));
        // Index 1 of the compound drawables is the top one, where the cached 7-pixel icon sits.
        assertEquals(7, row(drawer, 1).getCompoundDrawables()[1].getIntrinsicWidth());
        assertEquals(1, grid(drawer).getItemDecorationCount());
        ImageView background = (ImageView) drawer.findViewById(R.id.recycler_background);
        assertEquals(0xff112233, ((ColorDrawable) background.getDrawable()).getColor());
        ShadowWindowManagerImpl windows = Shadow.extract(drawer.getWindowManager());
        assertEquals(5, windows.getViews().size()); // four corners and the drawer
        assertNull(ShadowDialog.getLatestDialog());
        // After half a second the drawer has recorded its first opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(drawer.getSharedPreferences("material_intro_preferences", 0).getBoolean("drawer_opened_once", false));
        opened.pause().stop().destroy();
        // Destroying the drawer removes all five windows, the corners included.
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void withoutStoreInstallVerificationFailsAndOpensListing() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // No store install is marked here, so within three seconds the check fails and its dialog
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("Verification failed"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the app's store listing through a market URI and closes the
        // drawer.
        assertEquals(Uri.parse("market://details?id=" + drawer.getPackageName()), shadowOf(drawer).getNextStartedActivity().getData());
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void fetchedObsoleteFlagIsCachedAndShowsUpdateNote() {
        // The fake remote config serves the flag as a string; opening the drawer fetches it,
        // stores it as a boolean in Prefs and shows the note dialog.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("varIsObsolete", "true"));
        open();

        assertTrue(Prefs.getBoolean("varIsObsolete", false));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Note", dialog.getTitleView().getText().toString());
    }

    @Test
    public void searchFiltersByWordPrefixPadsAndOffersStoreSearch() {
        Prefs.putBoolean("enable_app_suggestions", true);
        AppUtils.writeList(Collections.singletonList(new ListEntry("com.a.alpha")), AppUtils.getFile("history2"));
        DrawerActivity drawer = open();
        drawer.findViewById(R.id.search_header).performClick();
        EditText query = (EditText) drawer.findViewById(R.id.edt_searchbar);
        assertEquals(View.VISIBLE, query.getVisibility());
        AppListAdapter adapter = (AppListAdapter) grid(drawer).getAdapter();
        View storeButton = drawer.findViewById(R.id.empty_search_button);

        query.setText("ma"); // second word of "Alpha Maps"; the recent entry stays out
        assertEquals(1, adapter.getResultCount());
        // The one result is padded with empty cells to a full row, so the item count equals the
        // column count, five by default.
        assertEquals(AppUtils.getMinAppCount(), adapter.getItemCount());
        assertEquals(View.GONE, storeButton.getVisibility());
        // Matching is by word prefix: lock is inside Clock but starts no word, so nothing matches.
        query.setText("lock");
        assertEquals(0, adapter.getResultCount());

        query.setText("zz top");
        assertEquals(View.VISIBLE, storeButton.getVisibility());
        assertTrue(((TextView) drawer.findViewById(R.id.empty_search_text)).getText().toString().endsWith("\"zz top\""));
        storeButton.performClick();
        // The space in the query is encoded as %20 in the store search URI.
        assertEquals(Uri.parse("market://search?q=zz%20top"), shadowOf(drawer).getNextStartedActivity().getData());
        query.setText("");
        // With an empty query the store button starts nothing.
        storeButton.performClick();
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void tapLaunchesAppRecordsItAndClosesDrawer() {
        // Even with instant closing on, the drawer waits briefly: it is not finishing right after
        // the launch, but it is after 100 ms.
        Prefs.putBoolean("enable_close_drawer_instantly", true);
        DrawerActivity drawer = open();

        // Row 0 is Alpha Maps, the first app in label order, since suggestions are off by default.
        row(drawer, 0).performClick();
        assertEquals("com.a.alpha", shadowOf(drawer).getNextStartedActivity().getComponent().getPackageName());
        // busy being set shows that the launch was queued for recording in the history.
        assertTrue(MonitoringService.busy);
        assertFalse(drawer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void tapOnAppWithoutLaunchIntentSaysNotInstalled() {
        DrawerActivity drawer = open();
        // Beta is removed after the grid was built, so its row is still there but it has no launch
        // intent.
        TestApps.packageManager().removePackage("com.b.beta");

        row(drawer, 1).performClick();
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void longPressMenuSendsEachActionForUserApps() {
        DrawerActivity drawer = open();
        // Row 0 is Alpha Maps, a user app, so the sheet has a title and four actions: info, add to
        // home screen, uninstall and share.
        pressAndHold(row(drawer, 0));
        assertNull(shadowOf(drawer).getNextStartedActivity()); // lifting the finger launches nothing
        List<TextView> rows = sheetRows();
        assertEquals("Alpha Maps", rows.get(0).getText().toString());
        assertEquals(5, rows.size());

        rows.get(1).performClick();
        Intent info = shadowOf(drawer).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.a.alpha", info.getDataString());
        rows.get(3).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(drawer).getNextStartedActivity().getAction());
        rows.get(4).performClick();
        // The share chooser wraps the real intent, whose stream points at the app's apk path.
        Intent share = shadowOf(drawer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///data/app/com.a.alpha.apk"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pinning is clicked last, because afterwards the drawer is finishing.
        rows.get(2).performClick();
        List<ShortcutInfo> pinned = drawer.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("com.a.alpha", pinned.get(0).getIntent().getComponent().getPackageName());
        assertEquals("Alpha Maps", pinned.get(0).getShortLabel().toString());
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void longPressMenuOfSystemAppHasTwoItemsAlsoWithSearchOff() {
        DrawerActivity.menu = null; // static, so it outlives the drawer of an earlier test
        Prefs.putBoolean("enable_search_bar", false);
        DrawerActivity drawer = open();
        assertEquals(View.GONE, drawer.findViewById(R.id.my_toolbar).getVisibility());

        // Row 2 is Clock, the system app; turning search off hides the toolbar, but the long-press
        // menu still works.
        row(drawer, 2).performLongClick();
        List<TextView> rows = sheetRows();
        assertEquals("Clock (System App)", rows.get(0).getText().toString());
        assertEquals(Arrays.asList("App info", "Add to home screen"),
                Arrays.asList(rows.get(1).getText().toString(), rows.get(2).getText().toString()));
        assertEquals(3, rows.size());
    }

    @Test
    public void backClosesSearchOnSecondPressAndDrawerWithTransition() {
        DrawerActivity drawer = open();
        drawer.findViewById(R.id.search_header).performClick();
        // The first Back only closes the open search; the second one finishes the drawer.
        drawer.onBackPressed();
        assertFalse(drawer.isFinishing());
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());

        drawer = open();
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());
        // Closing plays the enter2 animation, where the home button opened the drawer with enter.
        assertEquals(R.anim.enter2, shadowOf(drawer).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void pullingListDownAtTopClosesDrawer() {
        DrawerActivity drawer = open();
        RecyclerView grid = grid(drawer);
        // The first stop at the top arms the close when opening re-laid the list out (padding).
        for (int pull = 0; pull < 2; pull++) {
            long t = SystemClock.uptimeMillis();
            // Each pull moves the finger down 30 pixels per step, 270 in all, starting at the top
            // of the list.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int i = 1; i < 10; i++)
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 370, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fling settles
        }
        assertTrue(drawer.isFinishing());
    }
}
