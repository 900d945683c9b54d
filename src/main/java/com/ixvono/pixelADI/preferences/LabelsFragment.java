/*
 * Label settings screen that pushes each changed label preference into the host PrefLabels
 * activity's adapter and refreshes it. Preferences come from the settings_labels XML and are
 * stored in the prefs file. onCreate replays the color, size and font keys so that summaries and
 * the adapter start from the saved values. The listener is registered only between onResume and
 * onPause.
 */
package com.ixvono.pixelADI.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;

public class LabelsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    PrefLabels host;
    SwitchPreference hideLabelPref;
    SwitchPreference showShadowPref;
    ListPreference labelSizePref;
    ListPreference colorPref;
    ListPreference fontPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("prefs");

        addPreferencesFromResource(R.xml.settings_labels);
        // The host activity must be a PrefLabels, because every change is applied through its
        // adapter.
        host = (PrefLabels) getActivity();

        hideLabelPref = (SwitchPreference) findPreference(PrefKeys.hideLabelKey);
        showShadowPref = (SwitchPreference) findPreference(PrefKeys.showLabelShadowKey);
        colorPref = (ListPreference) findPreference(PrefKeys.labelColorKey);
        fontPref = (ListPreference) findPreference(PrefKeys.labelFontKey);
        labelSizePref = (ListPreference) findPreference(PrefKeys.labelSizeKey);

        // These keys are replayed before the listener is registered; the hide and shadow switches
        // are not replayed here.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        onSharedPreferenceChanged(prefs, colorPref.getKey());
        onSharedPreferenceChanged(prefs, labelSizePref.getKey());
        // The font key goes through AppUtils.resolveKey first. If the result names no preference
        // on this screen, findPreference returns null and the call does nothing.
        onSharedPreferenceChanged(prefs, AppUtils.resolveKey(fontPref.getKey()));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            // Matching uses Preference.compareTo, which the framework bases on order and then
            // title. Each branch therefore picks the field whose order and title equal those of
            // the changed preference.
            if (pref.compareTo(fontPref) == 0) {
                // Strips the folder and the extension for display and for the adapter: the default
                // fonts/Condensed.ttf becomes Condensed.
                String fontName = sharedPreferences.getString(key, "fonts/Condensed.ttf").replace("fonts/","").replace(".ttf","");
                fontPref.setSummary(fontName);
                host.adapter.setFont(fontName);
                host.adapter.refresh();
            } else if (pref.compareTo(hideLabelPref) == 0) {
                host.adapter.setLabelHidden(hideLabelPref.isChecked());
                host.adapter.refresh();
            } else if (pref.compareTo(showShadowPref) == 0) {
                host.adapter.setLabelShadow(showShadowPref.isChecked());
                host.adapter.refresh();
            } else if (pref.compareTo(colorPref) == 0) {
                host.adapter.setLabelColor(colorPref.getValue());
                // The color summary shows the raw stored value, while the size summary below shows
                // the entry label.
                colorPref.setSummary(((ListPreference) pref).getValue());
                host.adapter.refresh();
            } else if (pref.compareTo(labelSizePref) == 0) {
                host.adapter.setLabelSize(labelSizePref.getValue());
                labelSizePref.setSummary(labelSizePref.getEntry());
                host.adapter.refresh();
            }
        }

    }

}
