/*
 * Drives the free drawer settings from settings_free, stored in "prefs", and builds the
 * home-screen shortcut that opens the drawer through root. Clicks on the root, suggestions and
 * rounded-corner rows all reach onPreferenceClick, which branches by comparing the clicked row
 * with each key. Confirming the root dialog checks root, pins or broadcasts a shortcut to
 * DummyActivityADI, counts and logs the creation, then shows a progress dialog. The shared handler
 * swaps that dialog for a success dialog 2 seconds later. onStop finishes any open drawer and
 * reloads apps.
 */
package com.ixvono.pixelADI.preferences;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.background.DummyActivityADI;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.ixvono.pixelADI.util.Toaster;

public class DrawerPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Kept as a field so onDestroy can cancel the delayed success dialog posted on it.
     */
    private final Handler handler = new Handler();
    /**
     * Set each time a shortcut is created; dismissed by the delayed runnable or by onDestroy.
     */
    private MaterialDialog progressDialog;
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("prefs");
        addPreferencesFromResource(R.xml.settings_free);

        // All three rows share this fragment as their click listener, so onPreferenceClick must
        // tell them apart.
        findPreference(PrefKeys.rootedOpsKey).setOnPreferenceClickListener(this);
        findPreference(PrefKeys.appSuggestionsKey).setOnPreferenceClickListener(this);
        findPreference(PrefKeys.roundedCornersKey).setOnPreferenceClickListener(this);
    
        findPreference(PrefKeys.appSuggestionsKey).setOnPreferenceClickListener(this);
    }
    
    @Override
    public boolean onPreferenceClick (Preference p) {
        // A zero compareTo is taken as a match with that key's row. The checks are independent, so
        // a suggestions click runs both of the next two blocks.
        if (findPreference(PrefKeys.rootedOpsKey).compareTo(p) == 0) {
            showCreateDrawerDialog();
        }
    
        if (findPreference(PrefKeys.appSuggestionsKey).compareTo(p) == 0)
            AppUtils.reloadApps(null, false);
    
        // The cast needs both of these rows to be switch preferences; the toast shows only while
        // the switch reads as on.
        if ((findPreference(PrefKeys.appSuggestionsKey).compareTo(p) == 0||
             findPreference(PrefKeys.roundedCornersKey).compareTo(p) == 0) &&
                ((SwitchPreference) p).isChecked())
            Toaster.show(getActivity(), "Disable this if the app drawer opens after a delay");
        
        // Returning false lets the framework carry on with its usual click handling.
        return false;
    }
    
    /**
     * Nothing is created until the positive button is pressed; closing the dialog any other way
     * does nothing.
     */
    private void showCreateDrawerDialog () {
        new MaterialDialog.Builder(getActivity()).title("Build App Drawer using Root")
                .theme(Theme.LIGHT)
                .content(getString(R.string.adi_launcher_warning))
                .positiveText(getString(R.string.create_drawer))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick (MaterialDialog dialog, DialogAction which) {
                        // check if app has superuser permissions
                        if (!AppUtils.isRooted(getActivity())) {
                            // Without root the user is told, IS_ROOTED is recorded as false, and
                            // no shortcut is made and nothing is counted.
                            Toast.makeText(getActivity(), getString(R.string.root_permission_deny_message), Toast.LENGTH_LONG).show();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            mFirebaseAnalytics.setUserProperty("IS_ROOTED","false");
                            return;
                        }
        
                        // From API 26 the shortcut is pinned through ShortcutManager. The root
                        // shortcut's name is its id, so repeat requests reuse one id. ShortcutInfo
                        // requires the intent to carry an action.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ShortcutInfo.Builder infoBuilder = new ShortcutInfo.Builder(App.getAppContext(), App.getAppContext().getString(R.string.adi_shortcut_name));
                            infoBuilder.setShortLabel("App Drawer");
                            infoBuilder.setLongLabel("App Drawer");
                            
                            // The shortcut icon follows the drawer icon resource currently chosen
                            // in AppUtils.
                            infoBuilder.setIcon(Icon.createWithResource(App.getAppContext(), AppUtils.getCurrentIcon()));
            
                            Intent intent = new Intent(App.getAppContext(), DummyActivityADI.class);
                            intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                            infoBuilder.setIntent(intent);
                            
                            ShortcutInfo shortcutInfo = infoBuilder.build();
            
                            ShortcutManager shortcutManager = App.getAppContext().getSystemService(ShortcutManager.class);
                            // The pin request only asks the launcher to add the shortcut; passing
                            // null means no callback is sent when it is placed.
                            shortcutManager.requestPinShortcut(shortcutInfo, null);
                        }
        
                        else {
                            // actual code that creates a shortcut in home screen on the background
                            Intent shortcutIntent = new Intent();
                            // Before API 26 the legacy install broadcast carries the target
                            // intent, the name and the icon resource as extras, for launchers that
                            // listen for it.
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getActivity(), DummyActivityADI.class));
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.adi_shortcut_name));
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), AppUtils.getCurrentIcon()));
                            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                            getActivity().sendBroadcast(shortcutIntent);
                        }
        
                        // increment number of drawers created (using root)
                        Prefs.incrementInt("count_root_drawer_creation");
        
                        // Logging
                        AppUtils.logEvent("count_root_drawer_creation");
        
                        // The value sent is the stored count read after the increment above; the
                        // default of 1 applies only if the key has no value.
                        AppUtils.getTracker(getActivity().getApplication()).send(new HitBuilders.EventBuilder()
                                .setCategory("Rooted").setAction("Created")
                                .setValue(Prefs.getInt("count_root_drawer_creation", 1))
                                .build());

                        // IS_ROOTED is set to true only on this path, after the creation has been
                        // counted and logged.
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.setUserProperty("IS_ROOTED","true");

        
                        // show a progress dialog, wait for 2 seconds and notify user that drawer has been created
                        progressDialog = new MaterialDialog.Builder(getActivity()).content("Creating root drawer").progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).show();
                        // The Handler is made on the UI thread, so the runnable runs there. The
                        // 2000 ms wait is fixed and not tied to any work finishing; onDestroy
                        // drops it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run () {
                                // Runs on the UI thread after the fixed delay; onDestroy removes
                                // it so it does not run once the fragment is destroyed.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                                        .title(getString(R.string.adi_created_success_title))
                                        .content(getString(R.string.adi_created_success_message))
                                        .positiveText(getString(R.string.show))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick (MaterialDialog dialog, DialogAction which) {
                                                // Opens the home screen; FLAG_ACTIVITY_NEW_TASK
                                                // starts it in its own task.
                                                Intent intent = new Intent(Intent.ACTION_MAIN);
                        
                                                intent.addCategory(Intent.CATEGORY_HOME);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }).show();
                            }
                        }, 2000); // delay (2000ms)
                    }
                })
                .show();
        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The drawer is finished only when a static instance is set, and the app list is reloaded
        // so settings changed here take effect.
        if (DrawerActivity.instance != null)
            DrawerActivity.instance.finish();
        
        AppUtils.reloadApps(null, false);
    }

    @Override
    public void onDestroy() {
        // The screen is gone: no result dialog is due, and the progress dialog closes with it.
        handler.removeCallbacksAndMessages(null);
        // Null until the first shortcut has been created in this fragment.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
