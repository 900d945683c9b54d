/*
 * Builds the launcher screen from two fragments, a home part and the design-kit list, and routes
 * its actions. The floating button asks the launcher for the drawer shortcut, and the toolbar menu
 * opens the settings or More. expandPurchaseSheet reveals the purchase sheet and lets the billing
 * superclass put the price on its buy button.
 */
package com.ixvono.pixelADI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixvono.pixelADI.preferences.BillingPreferenceActivity;
import com.ixvono.pixelADI.preferences.DesignKitPreferenceFragment;
import com.ixvono.pixelADI.preferences.SettingsActivity;
import com.ixvono.pixelADI.util.AppUtils;

/**
 * The launcher screen: the button that creates the drawer button, the design-kit list and its
 * purchase sheet, and the way to the settings and More.
 */
public class MainActivity extends BillingPreferenceActivity {
    /**
     * Lets the drawer skip the install check. Nothing sets it, so the check stays in force.
     */
    public static boolean verificationSkipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Both containers are filled in a single transaction; because this runs on every creation,
        // a recreated activity gets fresh fragments in place of any restored ones.
        getFragmentManager().beginTransaction()
                .replace(R.id.home_container, new HomeFragment())
                .replace(R.id.design_kit_container, new DesignKitPreferenceFragment())
                .commit();
    }

    /**
     * Public with a single View parameter, the form a layout's onClick attribute calls; the view
     * itself is not used.
     */
    public void fabClicked(View view) {
        AppUtils.refreshLauncherIcon(this);
    }

    public void expandPurchaseSheet() {
        findViewById(R.id.purchase_sheet).setVisibility(View.VISIBLE);
        setPriceText((Button) findViewById(R.id.buy));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_more:
                startActivity(new Intent(this, More.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
