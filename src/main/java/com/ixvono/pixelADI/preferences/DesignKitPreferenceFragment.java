/*
 * Shows the design kit settings from settings_design_kit, stored in the "prefs" preferences file.
 * Each onResume checks the "designkit" purchase. When it is bought, the purchase category is
 * removed. Otherwise the purchase row opens the host's purchase sheet and summaries in the kit
 * category are cleared. onStop finishes any open DrawerActivity and reloads the app list.
 */
package com.ixvono.pixelADI.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.MainActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;

public class DesignKitPreferenceFragment extends PreferenceFragment {
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getPreferenceManager().setSharedPreferencesName("prefs");
        addPreferencesFromResource(R.xml.settings_design_kit);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    
        if (AppUtils.isPurchased("designkit")) {
            // The null check keeps a later resume from failing once the category has already been
            // removed.
            if (findPreference("purchasecategory")!= null)
                getPreferenceScreen().removePreference(findPreference("purchasecategory"));
        }
    
        else {
            // The host activity must be a MainActivity or the cast in the listener fails;
            // returning false leaves the usual click handling in place.
            findPreference("purchase").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick (Preference preference) {
                    if (!AppUtils.isPurchased("designkit")) {
                        ((MainActivity) getActivity()).expandPurchaseSheet();
                    }
                    return false;
                }
            });
        
            PreferenceGroup p = (PreferenceGroup) findPreference("designKitCategory");
        
            // Every summary is cleared except a "drawer icon" row when "all_icons" is bought; e.g.
            // with all_icons owned, a title "Drawer Icon" lowercases to a match and keeps its
            // summary.
            for (int i = 0; i < p.getPreferenceCount(); ++i) {
                if (!(p.getPreference(i).getTitle().toString().toLowerCase().contains("drawer icon") && AppUtils.isPurchased("all_icons")))
                    p.getPreference(i).setSummary("");
            }
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The drawer is finished only when a static instance is set.
        if (DrawerActivity.instance != null)
            DrawerActivity.instance.finish();
        
        AppUtils.reloadApps(null, false);
    }
}
