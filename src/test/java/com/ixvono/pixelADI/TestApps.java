/*
 * Helpers that register fake packages with Robolectric's package manager. install gives a package
 * an application label, a system flag and an activity named packageName + ".Main" with a
 * MAIN/LAUNCHER filter. Callers such as the bug-report test attach more filters to that same
 * component name. installedFromStore records an installer name for this app's own package.
 */
package com.ixvono.pixelADI;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixvono.pixelADI.util.App;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs apps with a launcher activity in Robolectric's package manager.
 */
public class TestApps {
    public static ShadowPackageManager packageManager() {
        return shadowOf(App.getAppContext().getPackageManager());
    }

    public static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only the system flag differs between callers; false leaves the flags at zero.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
        packageManager().installPackage(info);
        // The activity is registered first, and the launcher filter is then attached to that same
        // component.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager().addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager().addIntentFilterForActivity(main, filter);
    }

    /**
     * Says the store installed this app, so the drawer's install check passes.
     */
    public static void installedFromStore() {
        App.getAppContext().getPackageManager().setInstallerPackageName(App.getAppContext().getPackageName(), "com.android.vending");
    }
}
