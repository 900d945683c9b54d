/*
 * Drives MonitoringService's onHandleWork directly and checks what it leaves in storage: the
 * launch history under "history2", the icon cache, and the static busy flag. Each test starts from
 * a cleared app cache and three installed packages with plain icons, and uses a service built once
 * in setUp. The last test goes another way: it sends a package-added broadcast with a drawer open
 * and checks that the app list is reloaded and the drawer closed.
 */
package com.ixvono.pixelADI.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.TestApps;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {
    private MonitoringService service;

    @Before
    public void setUp() {
        AppUtils.clearAppCache(); // static, so it outlives the app of an earlier test
        install("com.whatsapp");
        install("com.android.chrome");
        install("com.x");
        // Only create() runs here, so the tests call onHandleWork themselves and nothing is queued
        // through the job system.
        service = Robolectric.buildService(MonitoringService.class).create().get();
    }

    /**
     * Each package also gets a solid-colour icon, so the service has a drawable to render when it
     * fills the icon cache.
     */
    private static void install(String packageName) {
        TestApps.install(packageName, packageName, false);
        TestApps.packageManager().setApplicationIcon(packageName, new ColorDrawable(0xff00ff00));
    }

    /**
     * Reads the stored "history2" value back as a list of package names, in stored order, for the
     * order assertions.
     */
    private static List<String> history() {
        return AppUtils.toList(AppUtils.getStoredValue("history2"));
    }

    @Test
    public void launchGoesFirstAfterInstalledDefaultsAndBusyClears() {
        // The flag is set first so that the later assertFalse proves onHandleWork cleared it
        // rather than finding it already false.
        MonitoringService.busy = true;
        service.onHandleWork(new Intent().putExtra("packageName", "com.x"));

        // com.x goes first, followed by the two other packages installed in setUp and then the
        // app's own package.
        assertEquals(Arrays.asList("com.x", "com.whatsapp", "com.android.chrome", App.getAppContext().getPackageName()), history());
        assertFalse(MonitoringService.busy);
    }

    @Test
    public void fullHistoryGetsNoDefaultsAndIsTrimmedTo20() {
        List<ListEntry> full = new ArrayList<>();
        // Every history entry is also installed, so none of the twenty can be dropped as missing.
        for (int i = 0; i < 20; i++) {
            install("com.h" + i);
            full.add(new ListEntry("com.h" + i));
        }
        AppUtils.writeList(full, AppUtils.getFile("history2"));

        // Trace: com.x is put in front of com.h0..com.h19, giving 21 entries, and the trim to 20
        // drops com.h19. The last entry is then com.h18, and any default added to the list would
        // shift that position.
        service.onHandleWork(new Intent().putExtra("packageName", "com.x"));
        List<String> history = history();
        assertEquals(20, history.size());
        assertEquals("com.x", history.get(0));
        assertEquals("com.h18", history.get(19));
    }

    @Test
    public void missingIconsAreBuiltAndResetRebuildsAll() {
        IconCache cache = AppUtils.getIconCache();
        // A 7x7 bitmap serves as a marker, since its width is unlikely to match an icon the
        // service builds itself.
        cache.putBitmap("com.x", Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        AppUtils.saveIconCache(cache);

        // With the reset flag false, the com.x entry that already exists is kept and only the
        // missing icons, such as com.whatsapp, are built.
        service.onHandleWork(new Intent().putExtra("resetIconCache", false));
        assertEquals(7, AppUtils.getIconCache().getBitmap("com.x").getWidth());
        assertTrue(AppUtils.getIconCache().hasBitmap("com.whatsapp"));

        // With the reset flag true, every entry is rebuilt, so the 7-pixel marker for com.x is
        // replaced.
        service.onHandleWork(new Intent().putExtra("resetIconCache", true));
        assertNotEquals(7, AppUtils.getIconCache().getBitmap("com.x").getWidth());
    }

    @Test
    public void packageChangeReloadsAppsAndClosesOpenDrawer() {
        TestApps.installedFromStore();
        // The drawer is opened before the install so that the test can watch it being finished
        // when the package change comes in.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        install("com.new");
        // The flag is cleared so that the later assertTrue shows the broadcast set it.
        MonitoringService.busy = false;

        // Robolectric leaves out the manifest's package: data scheme, so the broadcast carries no data.
        App.getAppContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // Idling runs the receiver, which is dispatched on the main looper, before the assertions
        // read its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isFinishing());
        assertTrue(MonitoringService.busy);
        assertTrue(AppUtils.toList(AppUtils.getAppList()).contains("com.new"));
    }
}
