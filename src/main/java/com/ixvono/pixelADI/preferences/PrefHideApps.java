/*
 * Hosts a preference list of apps with checkboxes and saves the checked ones as the hidden-app
 * list. The HideAppsPreferenceFragment placed in onCreate exposes its checkboxes through a static
 * list that applyClicked reads. The static hasUnsavedChanges flag, reset on each create, decides
 * whether Back first asks to save. Saving requires the "designkit" purchase; without it,
 * applyClicked starts the purchase instead.
 */
package com.ixvono.pixelADI.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrefHideApps extends BillingPreferenceActivity {

    /**
     * Static and package-visible, so other classes in the package can set it; cleared in onCreate
     * and after a save.
     */
    static boolean hasUnsavedChanges;

    public void applyClicked(View view) {
        if (AppUtils.isPurchased("designkit")) {
            File file = AppUtils.getFile("hidden");
            List<ListEntry> listEntries = new ArrayList<>();
            for (CheckBoxPreference preference : HideAppsPreferenceFragment.appPreferences) {
                if (preference.isChecked()) {
                    // Each entry stores the preference's summary text, not its title.
                    listEntries.add(new ListEntry(preference.getSummary().toString()));
                }
            }
            AppUtils.writeList(listEntries, file);
            // Cleared only after the write, so the Yes handler in onBackPressed can tell whether
            // the save ran.
            hasUnsavedChanges = false;
            AppUtils.reloadApps(this, true);
        } else {
            buyClicked(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            // The dialog cannot be cancelled, so one of its two buttons must be chosen.
            new MaterialDialog.Builder(this).content("Save changes?")
                    .theme(Theme.LIGHT)
                    .cancelable(false)
                    .positiveText("Yes")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // "Yes" saves and leaves; unpaid, it starts the purchase and stays.
                            applyClicked(null);
                            if (!hasUnsavedChanges)
                                PrefHideApps.super.onBackPressed();
                        }
                    }).negativeText("No")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // No leaves without writing anything.
                            PrefHideApps.super.onBackPressed();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_hide_apps);

        // Starts each visit clean, since the static flag outlives the activity.
        hasUnsavedChanges = false;

        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getFragmentManager().beginTransaction()
                .replace(R.id.hideAppsRelativeLayout, new HideAppsPreferenceFragment())
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home: //home/up button
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackScreen(getApplication(), "Kit > Hide Apps");
    }
}
