/*
 * Shows a live grid of the app drawer next to an icon pack settings fragment, with the saved
 * drawer background drawn behind the grid so the preview matches the drawer. onCreate places
 * IconPacksFragment, sets up the grid with the current column count and adapter, then reads the
 * background settings from Prefs and tints them the same way the background screen does.
 * refreshAdapter rebuilds the grid from scratch so changed settings show.
 */
package com.ixvono.pixelADI.preferences;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvono.pixelADI.AppListAdapter;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import guide.intro.view.shape.FocusAlignment;
import guide.intro.view.shape.FocusShape;
import guide.intro.view.shape.FocusSize;
import guide.intro.view.widget.IntroView;

public class PrefIcons extends BillingPreferenceActivity {

    AppListAdapter adapter;
    FastScrollRecyclerView recyclerView;

    /**
     * Builds a fresh adapter from AppUtils and attaches it; the layout manager must already be
     * set.
     */
    void setupAdapter() {
        adapter = AppUtils.createAdapter(this, false, true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces both the layout manager and the adapter, so a changed column count takes effect,
     * then refreshes the new adapter.
     */
    public void refreshAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.getColumnCount()));
        adapter = AppUtils.createAdapter(this, false, true);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_icons);

        getFragmentManager().beginTransaction().replace(R.id.iconPackOtherSettings,
                new IconPacksFragment())
                .commit();

        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setThumbColor(AppUtils.getAccentColor());
        recyclerView.setPopupBgColor(AppUtils.getAccentColor());

        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.getColumnCount()));
        setupAdapter();

        // Read-only restore: the background shows here only when the change-background setting is
        // on and a method was saved.
        if (Prefs.getBoolean(PrefKeys.changeBackgroundKey, false)) {
            //noinspection all
            String backgroundType = Prefs.getString(PrefKeys.drawerBackgroundMethodKey, "null");
            if (!backgroundType.equalsIgnoreCase("null")) {
                int transparencyProgress = Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220);
                ImageView backgroundView = (ImageView) findViewById(R.id.recycler_background);
                if (backgroundType.equalsIgnoreCase("Color")) {
                    int backgroundColor = Prefs.getInt(PrefKeys.backgroundColorKey, 0);
                    Drawable drawable = new ColorDrawable(backgroundColor);
                    // Same tint rule as the background screen, with 220 as neutral: 250 gives
                    // white at alpha 30, and 100 gives black at alpha 120.
                    if (transparencyProgress > 220) drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                    else                            drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    backgroundView.setImageDrawable(drawable);
                } else if (backgroundType.equalsIgnoreCase("Online") || backgroundType.equalsIgnoreCase("Gallery")) {
                    // Gallery and online images share the saved result.png.
                    Drawable drawable = Drawable.createFromPath(getFilesDir() + "/result.png");
                    // A missing or unreadable image draws nothing.
                    if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
                    if (transparencyProgress > 220) drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                    else                            drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    backgroundView.setImageDrawable(drawable);
                }
            }
        }

        // Uses the same usage id as the intro on the background screen.
        new IntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusAlignment(FocusAlignment.CENTER)
                .setFocusSize(FocusSize.NORMAL)
                .setDelayMillis(300)
                .enableFadeAnimation(true)
                .enableIcon(false)
                .dismissOnTouch(true)
                .setInfoText("This is a Preview screen. Changes made below will be shown here. Tap it to proceed.")
                .setShape(FocusShape.CIRCLE)
                .setTarget(findViewById(R.id.preview_layout))
                .setUsageId(PrefKeys.previewWindowLearntKey)
                .show();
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
        AppUtils.trackScreen(getApplication(), "Kit > App Icons");
        // The buy button is hidden once "designkit" is owned; otherwise it shows the price.
        if (AppUtils.isPurchased("designkit")) {
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
        } else {
            setPriceText((Button) findViewById(R.id.btnBuy));
        }
    }
}
