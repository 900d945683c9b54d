/*
 * Holds preference key strings resolved once from string resources, so code uses the same keys
 * that the XML preference screens declare. Every field is read through App.getAppContext during
 * static initialization. The first use of this class must therefore come after App.onCreate;
 * before that, the initializer throws and the class fails to load.
 */
package com.ixvono.pixelADI.util;

import com.ixvono.pixelADI.R;

public class PrefKeys {
    //preferences keys for quick access
    public static final String vibrateOnTapKey = App.getAppContext().getString(R.string.enable_vibrate_on_tap);
    public static final String closeDrawerInstantlyKey = App.getAppContext().getString(R.string.enable_close_drawer_instantly);
    public static final String roundedCornersKey = App.getAppContext().getString(R.string.enable_rounded_corners);
    public static final String searchBarKey = App.getAppContext().getString(R.string.enable_search_bar);
    public static final String fastScrollerKey = App.getAppContext().getString(R.string.enable_fast_scroller);
    public static final String drawerTransitionKey = App.getAppContext().getString(R.string.enable_drawer_transition);
    public static final String darkStatusBarKey = App.getAppContext().getString(R.string.enable_dark_status_bar);
    public static final String appSuggestionsKey = App.getAppContext().getString(R.string.enable_app_suggestions);

    public static final String hideLabelKey = App.getAppContext().getString(R.string.hide_label);
    public static final String showLabelShadowKey = App.getAppContext().getString(R.string.show_label_shadow);

    public static final String changeBackgroundKey = App.getAppContext().getString(R.string.should_change_background);

    public static final String labelColorKey = App.getAppContext().getString(R.string.label_color);
    /**
     * Stores the chosen icon pack package name; IconPacksFragment falls back to
     * com.android.systemui when it is unset.
     */
    public static final String iconPackPackageKey = App.getAppContext().getString(R.string.icon_pack_package_name);
    public static final String labelSizeKey = App.getAppContext().getString(R.string.label_size);
    public static final String labelFontKey = App.getAppContext().getString(R.string.label_font);
    public static final String drawerBackgroundMethodKey = App.getAppContext().getString(R.string.drawer_background_method);

    public static final String adiKey = App.getAppContext().getString(R.string.adi);
    /**
     * Same resource as the size list key in IconPacksFragment, so both refer to one stored value.
     */
    public static final String appsInARowKey = App.getAppContext().getString(R.string.apps_in_a_row);
    public static final String backgroundTransparencyKey = App.getAppContext().getString(R.string.background_transparency);
    public static final String backgroundColorKey = App.getAppContext().getString(R.string.background_color);
    public static final String rootedOpsKey = App.getAppContext().getString(R.string.rooted_ops);
    public static final String fabClickedOnceKey = App.getAppContext().getString(R.string.fab_clicked_once);
    public static final String drawerOpenedOnceKey = App.getAppContext().getString(R.string.drawer_opened_once);
    public static final String buyButtonLearntKey = App.getAppContext().getString(R.string.buy_button_learnt);

    public static final String previewWindowLearntKey = App.getAppContext().getString(R.string.preview_window_learnt);

}
