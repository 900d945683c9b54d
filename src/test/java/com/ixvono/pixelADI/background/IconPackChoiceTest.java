/*
 * Tests of icon-pack support. The @Before step installs a fake pack whose Resources serve
 * APPFILTER as its xml and borrow this app's drawables. The tests then check how the pack maps
 * components to icons, how the pack-choice screen behaves, and the background rebuild that the
 * screen triggers. runRebuild waits until the screen raises MonitoringService.busy, runs the
 * service's work by hand and then waits for the progress dialog to close. The busy flag is static
 * and outlives a test, so tests reset it first.
 */
package com.ixvono.pixelADI.background;

import static org.junit.Assert.*;

import android.content.*;
import android.content.pm.PackageInfo;
import android.content.res.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.preference.*;
import android.support.v7.widget.*;
import android.util.Xml;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.TestApps;
import com.ixvono.pixelADI.preferences.Kit;
import com.ixvono.pixelADI.preferences.PrefIcons;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconHelpers;
import com.ixvono.pixelADI.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class IconPackChoiceTest {
    /**
     * Three entries: the test expects only the first, written as ComponentInfo{package/class}, to
     * map an icon. The entry without that wrapper and the one whose drawable is none both fall
     * back.
     */
    static final String APPFILTER = "<resources><item component='ComponentInfo{com.mail/com.mail.Main}' drawable='a2'/>"
            + "<item component='com.chat/com.chat.Main' drawable='a3'/><item component='ComponentInfo{com.web/.Main}' drawable='none'/></resources>";
    PrefIcons screen;

    /** Installs "com.pack" answering the icon-pack intent: APPFILTER as its xml, our drawables as its own. */
    @Before
    public void installPack() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.pack";
        TestApps.packageManager().installPackage(info);
        ComponentName theme = new ComponentName("com.pack", "com.pack.Theme");
        TestApps.packageManager().addActivityIfNotPresent(theme);
        TestApps.packageManager().addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = App.getAppContext().getResources();
        // Resources registered under the package name are what the package manager returns for
        // com.pack; they reuse this app's assets and configuration.
        ShadowPackageManager.resources.put("com.pack", new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pack) {
                // Returning 1 for appfilter gives getXml a non-zero id to ask for. Every other
                // name resolves in this app's package, so a2 looked up through the pack yields
                // this app's a2.
                return name.equals("appfilter") ? 1 : own.getIdentifier(name, type, App.getAppContext().getPackageName());
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // Each call builds a new parser over APPFILTER, so every read starts from the top.
                XmlPullParser xml = Xml.newPullParser();
                try {
                    xml.setInput(new StringReader(APPFILTER));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // XmlResourceParser is an interface that extends XmlPullParser, so a dynamic proxy
                // can forward each call to the plain pull parser.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{XmlResourceParser.class}, (proxy, method, args) -> method.invoke(xml, args));
            }
        });
    }

    @Test
    public void packMapsOnlyTheAppsItsAppfilterNames() {
        // The fake pack is found because its activity answers the THEMES intent registered above,
        // and the packs are keyed by package name.
        IconHelpers.IconPack pack = new IconHelpers(App.getAppContext()).getIconPacks(true).get("com.pack");
        ColorDrawable fallback = new ColorDrawable();
        Bitmap a2 = ((BitmapDrawable) App.getAppContext().getDrawable(R.drawable.a2)).getBitmap();
        // sameAs compares pixels rather than object identity.
        assertTrue(((BitmapDrawable) pack.getIconFor("com.mail", fallback)).getBitmap().sameAs(a2));
        for (String unmapped : new String[]{"com.chat", "com.web", "com.other"})
            assertSame(fallback, pack.getIconFor(unmapped, fallback));
    }

    /** Runs the icon rebuild the screen asked for, as the system would, and waits for the screen. */
    void runRebuild(String message) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith(message));
        // onHandleWork runs only after the screen has set busy, so the work follows the request
        // instead of racing ahead of it.
        Kit.waitUntil(() -> MonitoringService.busy);
        Robolectric.buildService(MonitoringService.class).create().get()
                .onHandleWork(new Intent().putExtra("resetIconCache", true));
        Kit.waitUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    RecyclerView preview() {
        Kit.idle();
        return screen.findViewById(R.id.recycler_view);
    }

    Bitmap firstPreviewIcon() {
        TextView label = preview().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.single_app);
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon drawn
        // above the label.
        return ((BitmapDrawable) label.getCompoundDrawables()[1]).getBitmap();
    }

    @Test
    public void leavingDuringSizeReloadEndsTheWaitWithoutCrash() throws Exception {
        // Any uncaught exception on any thread lands in crashes. The earlier handler is restored
        // in finally so later tests keep it.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MonitoringService.busy = false;
            ActivityController<PrefIcons> opened = Robolectric.buildActivity(PrefIcons.class).setup();
            ((ListPreference) Kit.fragment(opened.get(), R.id.iconPackOtherSettings).findPreference("apps_in_a_row")).setValue("4");
            // The screen is torn down right after the size change, so the reload that waits on
            // busy ends after its screen is destroyed.
            opened.pause().stop().destroy();
            Kit.waitUntil(() -> MonitoringService.busy);
            Robolectric.buildService(MonitoringService.class).create().get().onHandleWork(new Intent());
            Thread.sleep(500); // the reload polls the busy flag every 50 ms
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void choosingAPackRebuildsIconsAndSizeReloads() throws Exception {
        // The static busy flag and the app cache are both reset, so nothing from an earlier test
        // carries over into the preview.
        MonitoringService.busy = false;
        AppUtils.clearAppCache();
        TestApps.install("com.mail", "Mail", false);
        screen = Robolectric.buildActivity(PrefIcons.class).setup().get();
        PreferenceFragment icons = Kit.fragment(screen, R.id.iconPackOtherSettings);
        PreferenceCategory packs = (PreferenceCategory) icons.findPreference("icpackcategory");
        CheckBoxPreference standard = (CheckBoxPreference) packs.getPreference(0);
        assertEquals("Default Icons", standard.getTitle());
        assertTrue(standard.isChecked());
        // packIcon is a2 passed through processIcon. Before a pack is chosen the first preview
        // icon must differ from it, and after the rebuild it must match.
        Bitmap packIcon = ((BitmapDrawable) AppUtils.processIcon(screen.getDrawable(R.drawable.a2))).getBitmap();
        assertFalse(packIcon.sameAs(firstPreviewIcon()));

        Kit.click(icons, "Tap to get more free icon packs");
        assertEquals("market://search?q=Icon Packs", org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getDataString());

        // Choosing the pack stores its package name and moves the check from Default Icons to the
        // pack's entry at index 1.
        Kit.click(icons, "com.pack");
        assertEquals("com.pack", Prefs.getString("icon_pack_package_name", null));
        assertFalse(standard.isChecked());
        assertTrue(((CheckBoxPreference) packs.getPreference(1)).isChecked());
        runRebuild("Loading icon pack");
        assertTrue(packIcon.sameAs(firstPreviewIcon()));

        ((ListPreference) icons.findPreference("apps_in_a_row")).setValue("4");
        // Setting four apps per row starts a second rebuild with its own dialog text, after which
        // the preview grid has four columns.
        runRebuild("Changing icon sizes");
        assertEquals(4, ((GridLayoutManager) preview().getLayoutManager()).getSpanCount());
    }
}
