/*
 * Screen for label settings: a LabelsFragment fills the iconsAndLabelsOtherSettings container
 * while an app grid previews the drawer. onCreate sets up the toolbar, colors the grid scrollbar
 * with the accent color, draws the saved drawer background tinted by the stored transparency, and
 * fills the grid through an AppUtils adapter. It then shows a one-time guide over the preview.
 * onResume records the screen view and either hides the buy button or fills it through the
 * inherited setPriceText.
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

public class PrefLabels extends BillingPreferenceActivity {
    FastScrollRecyclerView recyclerView;
    AppListAdapter adapter;
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_labels);
        
        getFragmentManager().beginTransaction().replace(R.id.iconsAndLabelsOtherSettings, new LabelsFragment()).commit();
    
        // setup toolbar
        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // two calls must stay in this order.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
        // setup recycler view
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recycler_view);
    
        // styling
        recyclerView.setThumbColor(AppUtils.getAccentColor());
        recyclerView.setPopupBgColor(AppUtils.getAccentColor());
    
        // A background is drawn only when the change setting is on and a method is stored; the
        // "null" default string means no method.
        if (Prefs.getBoolean(PrefKeys.changeBackgroundKey, false)) {
            String method = Prefs.getString(PrefKeys.drawerBackgroundMethodKey, "null");
        
            if (!method.equalsIgnoreCase("null")) {
    
                // 220 is the neutral point: above it the background is lightened with white, below
                // it darkened with black. E.g. 250 gives a white tint with alpha 30, and 100 gives
                // a black tint with alpha 120.
                int alpha = Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220);
                ImageView background = (ImageView) findViewById(R.id.recycler_background);
                if (method.equalsIgnoreCase("Color")) {
                    int color = Prefs.getInt(PrefKeys.backgroundColorKey, 0);
                    Drawable drawable = new ColorDrawable(color);
    
                    if (alpha > 220) drawable.setTint(Color.argb(alpha - 220, 255, 255, 255));
                    else drawable.setTint(Color.argb(220 - alpha, 0, 0, 0));
    
                    // SRC_ATOP lays the tint only over the drawable's own pixels.
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    background.setImageDrawable(drawable);
                }
                else if (method.equalsIgnoreCase("Online") || method.equalsIgnoreCase("Gallery")) {
                    // Both Online and Gallery read the same saved file, result.png in the app's
                    // files directory.
                    Drawable drawable = Drawable.createFromPath(getFilesDir() + "/result.png");
                    // A missing or unreadable image draws nothing.
                    if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
                    if (alpha > 220) drawable.setTint(Color.argb(alpha - 220, 255, 255, 255));
                    else drawable.setTint(Color.argb(220 - alpha, 0, 0, 0));
    
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    background.setImageDrawable(drawable);
                }
            }
        }
    
        // set LayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, AppUtils.getColumnCount());
        // The column count is read from AppUtils.
        recyclerView.setLayoutManager(layoutManager);
    
        // set adapter
        adapter = AppUtils.createAdapter(this, false, true);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
        
        // one-time guide over the preview area
        new IntroView.Builder(this).enableDotAnimation(true).setFocusAlignment(FocusAlignment.CENTER).setFocusSize(FocusSize.NORMAL).setDelayMillis(300).enableFadeAnimation(true).enableIcon(false).dismissOnTouch(true).setInfoText("This is a Preview screen. Changes made below will be shown here. Tap it to proceed.").setShape(FocusShape.CIRCLE).setTarget(findViewById(R.id.preview_layout)).setUsageId(PrefKeys.previewWindowLearntKey).show();
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // True when Up is handled by going back; other items return the base class result.
        boolean status = true;
    
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }
    
    @Override
    protected void onResume () {
        super.onResume();
    
        AppUtils.trackScreen(this.getApplication(), "Kit > App Labels");
    
        // update purchase button
        if (AppUtils.isPurchased("designkit"))
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
        else setPriceText((Button) findViewById(R.id.btnBuy));
    }
}
