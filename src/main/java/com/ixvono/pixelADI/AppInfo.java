/*
 * Describes one launcher entry: a package name, a display label, an icon and an integer type.
 * Constructors given only a package name look up the label through the PackageManager. getIcon
 * builds the icon once and caches it, using the icon pack that getIconPack caches. The no-argument
 * constructor makes a blank entry whose empty package name marks it as padding. Equality and
 * hashing use the package name alone.
 */
package com.ixvono.pixelADI;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconHelpers;

public class AppInfo {
    private String packageName;
    private String label;
    private Drawable icon;
    private int type;
    private IconHelpers.IconPack iconPack;

    /**
     * Blank padding entry with empty package name and label and a transparent icon; the adapter
     * pads short search results with these and ignores them on click.
     */
    AppInfo() {
        packageName = "";
        label = "";
        icon = App.getAppContext().getDrawable(R.drawable.transparentbit);
        type = 0;
    }

    public AppInfo(String packageName) {
        this.packageName = packageName;
        // label is still null at this point, so resolveLabel queries the PackageManager; for a
        // package that is not installed the label stays null.
        label = resolveLabel();
        icon = getIcon(getIconPack());
        type = 0;
    }

    public AppInfo(String packageName, int type) {
        this.packageName = packageName;
        label = resolveLabel();
        icon = getIcon(getIconPack());
        this.type = type;
    }

    public AppInfo(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
        icon = getIcon(getIconPack());
        type = 0;
    }

    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        type = 0;
    }

    private String resolveLabel() {
        if (label == null)
            try {
                return App.getAppContext().getPackageManager().
                        getApplicationInfo(packageName, 0).
                        loadLabel(App.getAppContext().getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return label;
    }

    private IconHelpers.IconPack getIconPack() {
        if (iconPack == null)
            iconPack = AppUtils.getIconPack();
        return iconPack;
    }

    /**
     * Builds the icon only while none is cached, so a pack passed on later calls has no effect.
     * The order is: installed app icon, else the system default icon; then the pack's icon for
     * this package, else the default again; then AppUtils.processIcon.
     */
    public Drawable getIcon(IconHelpers.IconPack iconPack) {
        if (icon == null) {
            try {
                icon = App.getAppContext().getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (icon == null) {
                AppUtils.logEvent("def_appicon");
                icon = App.getAppContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon, null);
            }

            if (iconPack != null)
                icon = iconPack.getIconFor(packageName, icon);

            if (icon == null) {
                AppUtils.logEvent("def_appicon_icpack");
                icon = App.getAppContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon, null);
            }

            icon = AppUtils.processIcon(icon);
        }

        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    /**
     * Expects an AppInfo argument; entries with equal package names are equal, matching hashCode,
     * so all blank padding entries equal one another.
     */
    @Override
    public boolean equals(Object o) {
        return ((AppInfo) o).getPackageName().equals(getPackageName());
    }

    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
