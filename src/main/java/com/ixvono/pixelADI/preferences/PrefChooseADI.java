/*
 * Settings screen that shows the drawer button icons in a grid and lets the user pick and apply
 * one. Each grid position maps to a drawable named by a row letter and a column number, five per
 * row, and the same mapping gives its title. Tapping a cell records the chosen resource id and
 * marks a pending change. Applying stores the id in preferences and refreshes the launcher icon,
 * but only when a purchase covering icons exists; otherwise the purchase flow starts. Leaving with
 * a pending change asks whether to save.
 */
package com.ixvono.pixelADI.preferences;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;

public class PrefChooseADI extends BillingPreferenceActivity {
    /**
     * Resource id of the highlighted icon, starting as the current icon; each cell's id is
     * compared with it to mark the selection.
     */
    int chosenIcon;
    /**
     * Set on the first tap and not cleared in this class, so back asks to save even if the user
     * picks the current icon again.
     */
    boolean changed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_choose_adi);
        // Users who own the older icon purchase but not the newer kit get a notice that stays
        // until dismissed, posted 600 ms later on the main thread.
        if(AppUtils.isPurchased("all_icons") && !AppUtils.isPurchased("designkit")){
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar s = Snackbar.make(findViewById(R.id.adiChooserRootLayout),"Your purchase of drawer icons from previous version has been restored. All icons are unlocked for you.", Snackbar.LENGTH_INDEFINITE);
                    s.getView().setBackgroundColor(ContextCompat.getColor(PrefChooseADI.this, R.color.colorAccentDark));
                    s.show();
                }
            }, 600);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Compared by equality with ids from getIdentifier below, so both must be drawable
        // resource ids of this package.
        chosenIcon = AppUtils.getCurrentIcon();

        final ArrayAdapter<Drawable> adapter;

        // Icon drawables are named by row letter and column number, e.g. a1 to l5
        char[] adi = new char[]{'a','b','c','d','e','f','g','h','i','j','k','l'};

        // Sixty drawables in a1 to l5 order, twelve rows of five; the array sets the adapter's
        // item count, and getView loads each icon again by name.
        final Drawable[] adiDrawables = {
                ContextCompat.getDrawable(this,R.drawable.a1), ContextCompat.getDrawable(this,R.drawable.a2),
                ContextCompat.getDrawable(this,R.drawable.a3), ContextCompat.getDrawable(this,R.drawable.a4),
                ContextCompat.getDrawable(this,R.drawable.a5), ContextCompat.getDrawable(this,R.drawable.b1),
                ContextCompat.getDrawable(this,R.drawable.b2), ContextCompat.getDrawable(this,R.drawable.b3),
                ContextCompat.getDrawable(this,R.drawable.b4), ContextCompat.getDrawable(this,R.drawable.b5),
                ContextCompat.getDrawable(this,R.drawable.c1), ContextCompat.getDrawable(this,R.drawable.c2),
                ContextCompat.getDrawable(this,R.drawable.c3), ContextCompat.getDrawable(this,R.drawable.c4),
                ContextCompat.getDrawable(this,R.drawable.c5), ContextCompat.getDrawable(this,R.drawable.d1),
                ContextCompat.getDrawable(this,R.drawable.d2), ContextCompat.getDrawable(this,R.drawable.d3),
                ContextCompat.getDrawable(this,R.drawable.d4), ContextCompat.getDrawable(this,R.drawable.d5),
                ContextCompat.getDrawable(this,R.drawable.e1), ContextCompat.getDrawable(this,R.drawable.e2),
                ContextCompat.getDrawable(this,R.drawable.e3), ContextCompat.getDrawable(this,R.drawable.e4),
                ContextCompat.getDrawable(this,R.drawable.e5), ContextCompat.getDrawable(this,R.drawable.f1),
                ContextCompat.getDrawable(this,R.drawable.f2), ContextCompat.getDrawable(this,R.drawable.f3),
                ContextCompat.getDrawable(this,R.drawable.f4), ContextCompat.getDrawable(this,R.drawable.f5),
                ContextCompat.getDrawable(this,R.drawable.g1), ContextCompat.getDrawable(this,R.drawable.g2),
                ContextCompat.getDrawable(this,R.drawable.g3), ContextCompat.getDrawable(this,R.drawable.g4),
                ContextCompat.getDrawable(this,R.drawable.g5), ContextCompat.getDrawable(this,R.drawable.h1),
                ContextCompat.getDrawable(this,R.drawable.h2), ContextCompat.getDrawable(this,R.drawable.h3),
                ContextCompat.getDrawable(this,R.drawable.h4), ContextCompat.getDrawable(this,R.drawable.h5),
                ContextCompat.getDrawable(this,R.drawable.i1), ContextCompat.getDrawable(this,R.drawable.i2),
                ContextCompat.getDrawable(this,R.drawable.i3), ContextCompat.getDrawable(this,R.drawable.i4),
                ContextCompat.getDrawable(this,R.drawable.i5), ContextCompat.getDrawable(this,R.drawable.j1),
                ContextCompat.getDrawable(this,R.drawable.j2), ContextCompat.getDrawable(this,R.drawable.j3),
                ContextCompat.getDrawable(this,R.drawable.j4), ContextCompat.getDrawable(this,R.drawable.j5),
                ContextCompat.getDrawable(this,R.drawable.k1), ContextCompat.getDrawable(this,R.drawable.k2),
                ContextCompat.getDrawable(this,R.drawable.k3), ContextCompat.getDrawable(this,R.drawable.k4),
                ContextCompat.getDrawable(this,R.drawable.k5), ContextCompat.getDrawable(this,R.drawable.l1),
                ContextCompat.getDrawable(this,R.drawable.l2), ContextCompat.getDrawable(this,R.drawable.l3),
                ContextCompat.getDrawable(this,R.drawable.l4), ContextCompat.getDrawable(this,R.drawable.l5)};
        GridView gridview = (GridView) findViewById(R.id.gridview);
        // Titles are indexed like the drawables, as titles[position / 5][position % 5], so there
        // must be twelve rows of exactly five entries to cover every position.
        final String[][] titles = {
                {"Default","Red Marshmallow","Blue Marshmallow","Black Marshmallow","Black Oreo",},
                {"White Nougat","Yellow Nougat","Green Nougat","Blue Nougat","Black Nougat",},
                {"Svelte White","Svelte Yellow","Svelte Green","Svelte Blue","Svelte Black",},
                {"Bold White","Bold Red","Bold Green","Bold Blue","Bold Black",},
                {"White Chassis","Orange Chassis","Blue Chassis","Green Chassis","Black Chassis",},
                {"White Arrow","Red Arrow","Green Arrow","Blue Arrow","Black Arrow",},
                {"Play Button","White Assistant","Google Assistant","Google Button","Windows",},
                {"Apple","","","OnePlus UI","Sense UI",},
                {"Batman","Wolverine","Pok\u00e9 Ball","Captain America","Spider-Man",},
                {"White Ring","Red Ring","Green Ring","Blue Ring","Black Ring",},
                {"Upward White","Upward Yellow","Upward Green","Upward Blue","Upward Black",},
                {"White Spinner","Orange Spinner","Green Spinner","Blue Spinner","Black Spinner",}};

        adapter = new ArrayAdapter<Drawable>(this,
                android.R.layout.simple_list_item_1,
                adiDrawables) {
            // Builds a new TextView for every cell and ignores convertView, so no view state
            // carries over between positions.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView imageView = new TextView(PrefChooseADI.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);
                imageView.setSingleLine(true);
                imageView.setEllipsize(TextUtils.TruncateAt.END);
                imageView.setGravity(Gravity.CENTER);
                imageView.setPadding(8,20,8,20);

                // Position 7 gives row 7 / 5 = 1, which is 'b', and column 7 % 5 + 1 = 3, so the
                // name is b3; getIdentifier returns 0 if no drawable has that name.
                int resourceId = getResources().getIdentifier(""+adi[position/5] + (position%5 + 1), "drawable", getPackageName());
                imageView.setText(""+titles[position/5][position%5]);
                // The icon is drawn above the title as the top compound drawable.
                imageView.setCompoundDrawablesWithIntrinsicBounds(0,resourceId,0,0);
                // Only the cell whose id equals chosenIcon is highlighted; the other views are new
                // and keep the default background without an explicit reset.
                if(resourceId == chosenIcon)
                imageView.setBackgroundColor(ContextCompat.getColor(PrefChooseADI.this,R.color.chosenADIBackground));
                return imageView;
            }
        };

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // Uses the same name mapping as getView, so the stored id matches the cell that
                // gets highlighted on redraw.
                chosenIcon = getResources().getIdentifier(""+adi[position/5] + (position%5 + 1), "drawable", getPackageName());
                // The tapped view is highlighted at once, and notifyDataSetChanged redraws the
                // grid so the previous choice loses its highlight.
                v.setBackgroundColor(ContextCompat.getColor(PrefChooseADI.this,R.color.chosenADIBackground));
                adapter.notifyDataSetChanged();
                changed = true;
                // The prompt uses the tapped cell's title, and the indefinite snackbar stays until
                // its action is used or it is dismissed.
                Snackbar ss = Snackbar.make(findViewById(R.id.adiChooserRootLayout), "Apply "+((TextView)v).getText()+" as the app drawer button icon?",
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Apply", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyChoice();
                            }
                        }).setActionTextColor(ContextCompat.getColor(PrefChooseADI.this, R.color.colorPrimary));
                // The snackbar background is tinted with a colour derived from the chosen icon id.
                ss.getView().setBackgroundColor(AppUtils.getColorForIcon(chosenIcon));
                AppUtils.showSnackbar(ss).show();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so unsaved changes still trigger
            // the save prompt.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void applyChoice() {
        // Either purchase unlocks applying; without one the choice is not stored and the purchase
        // flow runs with a null argument.
        if(AppUtils.isPurchased("designkit") || AppUtils.isPurchased("all_icons")) {
            Prefs.putInt(PrefKeys.adiKey, chosenIcon);
            AppUtils.refreshLauncherIcon(getApplication());
            // The dialog cannot be cancelled, so it closes only through Locate, which finishes
            // this screen and opens the home screen.
            new MaterialStyledDialog.Builder(PrefChooseADI.this)
                    .setIcon(AppUtils.getCurrentIcon())
                    .setDescription("New App Drawer button created on home screen. If not, then remove existing app drawer buttons present on the home screen and retry.")
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setHeaderColorInt(ContextCompat.getColor(PrefChooseADI.this,R.color.colorAccent))
                    .setPositiveText("Locate")
                    .setCancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                            // ACTION_MAIN with CATEGORY_HOME resolves to the device home screen,
                            // where the refreshed launcher icon is placed.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
        else {
            buyClicked(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time this screen resumes, including on return from the
        // purchase flow.
        AppUtils.trackScreen(getApplication(),"");
    }

    @Override
    public void onBackPressed() {
        // With a pending change, back waits for the user's answer, and the dialog cannot be
        // cancelled, so only its buttons close it.
        if(changed){
            new MaterialDialog.Builder(PrefChooseADI.this)
                    .content("Save changes?")
                    .theme(Theme.LIGHT)
                    .cancelable(false)
                    .positiveText("Yes")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Yes applies the choice but does not leave the screen by itself; the
                            // screen closes through Locate in the follow-up dialog, and without a
                            // purchase the buy flow opens instead.
                            applyChoice();
                        }
                    })
                    .negativeText("")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Calls the superclass back handling directly, because calling
                            // onBackPressed here would show this dialog again.
                            PrefChooseADI.super.onBackPressed();
                        }
                    })
                    .show();
        }
        else{
            super.onBackPressed();
        }
    }
}
