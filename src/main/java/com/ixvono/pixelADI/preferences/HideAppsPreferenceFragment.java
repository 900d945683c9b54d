/*
 * Builds a screen of checkboxes, one for each app in AppUtils' list, for choosing apps to hide.
 * loadApps turns the list into AppInfo entries with icons, reusing cached bitmaps and saving the
 * icon cache once if any icon had to be drawn. onCreate drops this app's own package, sorts the
 * entries by label, checks the boxes whose package is in the stored "hidden" list and keeps them
 * in the static appPreferences array. Each click marks PrefHideApps as having unsaved changes and
 * shows a snackbar whose action calls the host's applyClicked.
 */
package com.ixvono.pixelADI.preferences;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconCache;
import com.ixvono.pixelADI.util.IconHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HideAppsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Static and replaced on every onCreate; index i matches the i-th app after sorting.
     */
    static CheckBoxPreference[] appPreferences;
    
    private List<AppInfo> loadApps (){
        IconCache cache;
        Resources res = App.getAppContext().getResources();
    
        IconHelpers.IconPack iconPack = AppUtils.getIconPack();
    
        // get apps and icon cache
        List<ListEntry> apps = AppUtils.getAppList();
        cache = AppUtils.getIconCache();
    
            // list to populate
        List<AppInfo> appList = new ArrayList<>();
        boolean didAdd = false;
        // On a cache hit the icon comes from the stored bitmap; on a miss the icon pack draws it
        // and the bitmap is put into the cache.
        for (int i = 0; i < apps.size(); i++) {
            String packageName = apps.get(i).getName();
            String label = apps.get(i).getDescription();
        
            if (cache.hasBitmap(packageName))
                appList.add(new AppInfo(packageName, label, new BitmapDrawable(res, cache.getBitmap(packageName))));
        
            else {
                AppInfo app = new AppInfo(packageName, label);
                appList.add(app);
                Drawable icon = app.getIcon(iconPack);
                cache.putBitmap(packageName, AppUtils.toBitmap(icon));
                // Marks the cache as changed so it is written once after the loop rather than once
                // per app; when every icon was already cached, nothing is saved.
                didAdd = true;
            }
        }
    
        // save icon cache
        if (didAdd)
            AppUtils.saveIconCache(cache);
    
        return appList;
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getPreferenceManager().setSharedPreferencesName("prefs");
        
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        List<AppInfo> appNames = loadApps();
        // List.remove uses equals, so an entry goes only if AppInfo equality matches this
        // package-only instance; with no match the list is unchanged.
        appNames.remove(new AppInfo("com.ixvono.pixelADI"));
        
        // sort by label
        Collections.sort(appNames, new Comparator<AppInfo>() {
            // Case is ignored, so "camera" sorts before "Drive".
            int compareApps (AppInfo app1, AppInfo app2) {
                return app1.getLabel().compareToIgnoreCase(app2.getLabel());
            }
            @Override
            public int compare (AppInfo app1, AppInfo app2) {
                return compareApps(app1, app2);
            }
        });
        
        // The stored "hidden" value is turned into a list once, before the loop checks each
        // package against it.
        List<String> hidden = AppUtils.toList(AppUtils.getStoredValue("hidden"));

        appPreferences = new CheckBoxPreference[appNames.size()];
        
        PackageManager pm = App.getAppContext().getPackageManager();
        IconHelpers.IconPack iconPack = AppUtils.getIconPack();
        for (int i = 0; i < appNames.size(); i++) {
            AppInfo app = appNames.get(i);
            String label = app.getLabel();
            String packageName = app.getPackageName();
            
            // Only the title gets the tag; the summary keeps the bare package name.
            if (AppUtils.isSystemApp(pm, packageName))
                label += " [System App]";
            
            appPreferences[i] = new CheckBoxPreference(getActivity());
            appPreferences[i].setTitle(label);
            
            // Boxes start checked only for packages already in the hidden list; all others stay
            // unchecked.
            if (AppUtils.containsPackage(packageName, hidden))
                appPreferences[i].setChecked(true);
            
            appPreferences[i].setSummary(packageName);
            appPreferences[i].setIcon(app.getIcon(iconPack));
            
            appPreferences[i].setOnPreferenceClickListener(this);
    
            prefScreen.addPreference(appPreferences[i]);
        }
        setPreferenceScreen(prefScreen);
    }
    
    @Override
    public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) { }
    
    @Override
    public boolean onPreferenceClick (Preference preference) {
        // getView() must be non-null here, and the host must be a PrefHideApps for the action's
        // cast to work.
        Snackbar snackbar = Snackbar
                .make(getView(), "Hide the selected app(s)?", Snackbar.LENGTH_INDEFINITE)
                .setAction("Hide", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PrefHideApps) getActivity()).applyClicked(null);
            }
        })
        .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccentDark));
        snackbar.show();
    
        // Set on every click, even when a box is toggled back to its earlier state.
        PrefHideApps.hasUnsavedChanges = true;
        return false;
    }
}
