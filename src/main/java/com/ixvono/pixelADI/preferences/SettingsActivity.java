/*
 * Settings screen that hosts DrawerPreferenceFragment under a toolbar with Up enabled, plus a buy
 * button. super.onCreate must run first so the billing processor exists before setPriceText uses
 * it.
 */
package com.ixvono.pixelADI.preferences;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;

public class SettingsActivity extends BillingPreferenceActivity {
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_settings);
    
        // When "designkit" is bought the button keeps the text from its layout.
        if (!AppUtils.isPurchased("designkit"))
            setPriceText((Button) findViewById(R.id.buy));
    
        // setup toolbar
        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
        getFragmentManager().beginTransaction().replace(R.id.settingsRelativeLayout, new DrawerPreferenceFragment()).commit();
    }
}
