/*
 * Settings screen that lists installed icon packs as checkboxes plus an icon size list, and
 * applies a choice by rebuilding the app list in the background. onCreate builds the screen and
 * the size list. onResume registers the preference listener and rebuilds the pack category, and
 * onPause unregisters it. A pack click stores its package name, and a size change calls
 * reloadIcons. Both then finish the drawer activity, block with a progress dialog and call
 * AppUtils.reloadApps. They poll MonitoringService.busy and then refresh the host's adapter on the
 * UI thread, so the host activity must be a PrefIcons.
 */
package com.ixvono.pixelADI.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.background.MonitoringService;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconHelpers;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.ixvono.pixelADI.util.Toaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class IconPacksFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Static, so it is shared by every instance of this fragment. Each populateIconPacks call
     * rebuilds it with one entry per name from loadPackageNames, and onPreferenceClick scans it to
     * set which box is checked.
     */
    private static CheckBoxPreference[] iconPackPrefs;
    private PreferenceScreen screen;
    private ListPreference sizePref;
    /**
     * Set after the first uninterrupted two-second wait in reloadIcons, so later size changes in
     * the same fragment instance skip that wait.
     */
    private boolean delayPassed = false;

    /**
     * Rebuilds the icon pack category from scratch on every resume. Each checkbox's summary holds
     * the package name that onPreferenceClick compares and stores.
     */
    private void populateIconPacks() {
        ArrayList<String> iconPacks = loadPackageNames();
        iconPackPrefs = new CheckBoxPreference[iconPacks.size()];

        // Removing the old category first keeps repeated resumes from stacking duplicate lists on
        // the screen.
        if (screen.findPreference("icpackcategory") != null) {
            screen.removePreference(screen.findPreference("icpackcategory"));
        }

        PreferenceCategory pc = new PreferenceCategory(getActivity());
        pc.setTitle("Installed Icon Packs");
        pc.setKey("icpackcategory");

        screen.addPreference(pc);

        for (int i = 0; i < iconPacks.size(); i++) {
            iconPackPrefs[i] = new CheckBoxPreference(getActivity());

            if (!iconPacks.get(i).equals("com.android.systemui")) { //not default icons
                AppInfo one = new AppInfo(iconPacks.get(i));
                iconPackPrefs[i].setTitle(one.getLabel());

                // A missing stored value counts as com.android.systemui, so with nothing saved
                // only the Default Icons entry starts checked.
                if (Prefs.getString(PrefKeys.iconPackPackageKey, "com.android.systemui").equals(one.getPackageName()))
                    iconPackPrefs[i].setChecked(true);

                iconPackPrefs[i].setSummary(one.getPackageName());

                iconPackPrefs[i].setIcon(one.getIcon(null));
                iconPackPrefs[i].setOnPreferenceClickListener(this);
                pc.addPreference(iconPackPrefs[i]);
            } else { //default icons
                iconPackPrefs[i].setTitle("Default Icons");
                // The summary doubles as the stored value: choosing this entry saves
                // com.android.systemui, which is also the fallback read in both branches.
                iconPackPrefs[i].setSummary("com.android.systemui");

                if (Prefs.getString(PrefKeys.iconPackPackageKey, "com.android.systemui").equals("com.android.systemui"))
                    iconPackPrefs[i].setChecked(true);

                iconPackPrefs[i].setIcon(getResources().getDrawable(android.R.drawable.sym_def_app_icon, null));
                iconPackPrefs[i].setOnPreferenceClickListener(this);
                pc.addPreference(iconPackPrefs[i]);

            }
        }

        Preference install = new Preference(getActivity());
        install.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_add));
        install.setTitle("Tap to get more free icon packs");
        // This entry has its own listener, so onPreferenceClick never sees it and it is not in
        // iconPackPrefs. It opens a store search for icon packs and returns false.
        install.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://search?q=Icon Packs")));
                Toaster.show(getActivity(), "Install some icon packs to add them to the list");
                AppUtils.logEvent("install_icon_packs");
                return false;
            }
        });
        pc.addPreference(install);

        // Setting the screen last shows the rebuilt hierarchy, including the size list that
        // onCreate added.
        setPreferenceScreen(screen);
    }

    /**
     * Returns com.android.systemui first, then each key of the map from
     * IconHelpers.getIconPacks(true) in the map's iteration order, skipping keys already present;
     * for example keys a and b give [com.android.systemui, a, b].
     */
    private ArrayList<String> loadPackageNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.android.systemui");
        IconHelpers helpers = new IconHelpers(App.getAppContext());
        Map<String, IconHelpers.IconPack> icons = helpers.getIconPacks(true);
        for (Iterator<Map.Entry<String, IconHelpers.IconPack>> it = icons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, IconHelpers.IconPack> app = it.next();
            // The list already holds the default entry, so this check always passes.
            if (list.size() > 0) {
                if (!list.contains(app.getKey()))
                    list.add(app.getKey());
            }
            // Each entry is removed from the map once read, so the map is empty when the loop
            // ends.
            it.remove();
        }
        return list;
    }


    /**
     * Called on a size change. Finishes any open drawer activity, then shows a dialog that cannot
     * be cancelled while a new thread does the reload.
     */
    void reloadIcons() {
        if (DrawerActivity.instance != null)
            DrawerActivity.instance.finish();
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content("Changing icon sizes\nThis can take a few seconds")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first reload in this fragment instance waits two seconds. An
                // interrupted sleep leaves delayPassed false, so the next call waits again.
                if (!delayPassed) {
                    try {
                        Thread.sleep(2000);
                        delayPassed = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppUtils.reloadApps(null, true);

                // Polls every 50 ms until MonitoringService.busy is false. Because this is a
                // do-while, it sleeps at least once even if the service is already idle.
                do {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (MonitoringService.busy);

                // Adapter and dialog changes have to run on the UI thread. A screen left while
                // waiting has nothing to refresh.
                final Activity activity = getActivity();
                if (activity == null) return;
                // The host is cast to PrefIcons, and the dialog is dismissed only after its
                // adapter has refreshed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PrefIcons) activity).refreshAdapter();
                        dialog.dismiss();
                    }
                });

            }
        });
        t1.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the prefs file, the same file the Prefs helpers read, so the size list and Prefs
        // see the same values.
        getPreferenceManager().setSharedPreferencesName("prefs");
        screen = getPreferenceManager().createPreferenceScreen(getActivity());

        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle("Icons");
        screen.addPreference(category);

        sizePref = new ListPreference(getActivity());
        sizePref.setTitle("Size");
        sizePref.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_icon));
        // The key is the apps-in-a-row resource string, the same text that PrefKeys.appsInARowKey
        // resolves.
        sizePref.setKey(getString(R.string.apps_in_a_row));
        sizePref.setEntries(getResources().getStringArray(R.array.icLayout));
        sizePref.setEntryValues(getResources().getStringArray(R.array.layoutValues));
        sizePref.setDefaultValue("5");
        sizePref.setDialogTitle("Icon Size");
        category.addPreference(sizePref);


        // Run once by hand before any listener is registered. The summary is still unset here, so
        // onSharedPreferenceChanged only fills it with the current entry and starts no reload.
        onSharedPreferenceChanged(screen.getSharedPreferences(), sizePref.getKey());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so size changes reach this listener only while
        // the screen is resumed.
        screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Every checkbox whose summary matches the clicked one ends up checked and all others
        // unchecked. With distinct package names, only the clicked box stays checked.
        for (CheckBoxPreference pref : iconPackPrefs) { //uncheck all prefs and check the clicked one
            pref.setChecked(preference.getSummary().equals(pref.getSummary()));
        }

        // The summary is cast to String and stored. populateIconPacks reads it back on the next
        // rebuild to pick the checked box.
        Prefs.putString(PrefKeys.iconPackPackageKey, (String) preference.getSummary()); //store icon pack package name in prefs

        if (DrawerActivity.instance != null)
            DrawerActivity.instance.finish();


        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content("Loading icon pack\nThis can take a few seconds")
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        Thread t1 = new Thread(new Runnable() {

            @Override
            public void run() {
                // Unlike reloadIcons, this path calls reloadApps before any wait and always sleeps
                // two seconds afterwards.
                AppUtils.reloadApps(null, true);
                // The "icpack_load" trace starts after reloadApps returns, so it covers only the
                // wait and the UI refresh.
                Trace loadTrace = FirebasePerformance.getInstance().newTrace("icpack_load");
                loadTrace.start();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                do {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (MonitoringService.busy);

                // The dialog is dismissed here, on the worker thread, before the adapter is
                // rebuilt.
                dialog.dismiss();

                final Activity activity = getActivity();
                if (activity == null) return;
                // setupAdapter runs before adapter.refresh, so the refresh acts on the adapter
                // that setup leaves on the host.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PrefIcons) activity).setupAdapter();
                        ((PrefIcons) activity).adapter.refresh();
                    }
                });

                // The trace stops once the UI work is posted, not once that work has run.
                loadTrace.stop();
            }
        });
        t1.start();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Rebuilt on every resume, so packs installed meanwhile, for example through the store
        // link, appear in the list.
        populateIconPacks();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the size key is handled; changes to other keys in the prefs file are ignored here.
        if (key.equals(sizePref.getKey())) {
            // A null summary marks the first call from onCreate. Once the summary is set, each
            // later change triggers a reload, and the summary then shows the new entry's label.
            if (sizePref.getSummary() != null)
                reloadIcons();
            sizePref.setSummary(sizePref.getEntry());
        }
    }

}
