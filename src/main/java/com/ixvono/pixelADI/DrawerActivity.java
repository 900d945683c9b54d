/*
 * Runs the app drawer screen: a grid of installed apps in a fast-scroll list, with an optional
 * search bar that filters it, optional dividers, a custom background, rounded corner overlays and
 * a one-time intro. onCreate reads the preferences into searchEnabled, autoHideScroll and
 * dividerEnabled before it builds the list, then binds the search views, sets up the window,
 * checks the install source, fetches remote config and checks the obsolete flag, in that order.
 * Search moves between an idle label and an editable field through setSearchActive, driven by
 * header taps, keyboard visibility, back presses and onStart. The list's scroll listener lifts the
 * app bar while scrolled and closes the drawer when an idle list is pulled down at its top.
 */
package com.ixvono.pixelADI;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dividers.grid.CellPosition;
import com.dividers.grid.Direction;
import com.dividers.grid.Divider;
import com.dividers.grid.DividerBuilder;
import com.dividers.grid.DividerLayer;
import com.dividers.grid.LayeredDividerDecoration;
import com.dividers.grid.selector.PositionSelector;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.session.SessionCallback;
import com.session.SessionManager;
import com.session.ads.controller.SessionController;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import guide.intro.view.shape.FocusAlignment;
import guide.intro.view.shape.FocusShape;
import guide.intro.view.shape.FocusSize;
import guide.intro.view.widget.IntroView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class DrawerActivity extends AppCompatActivity {

    /**
     * Set to the running drawer in onCreate so other classes can reach it; nothing here clears it.
     */
    public static Activity instance;
    /**
     * Holds the menu inflated in onCreateOptionsMenu so it can be read from outside the activity.
     */
    public static Menu menu;
    /**
     * Started by FakeActivity as it opens the drawer and stopped once the drawer is built.
     */
    public static Trace openTrace;
    FastScrollRecyclerView recyclerView;
    EditText searchBar;
    TextView searchLabel;
    ImageView horizontalRule;
    /**
     * Kept because search filtering, the empty state and onUserLeaveHint all query the same
     * adapter.
     */
    AppListAdapter appSearcher;
    Toolbar toolbar;
    /**
     * Set by a back press while the search field is shown, so that the next back press closes
     * search; see onBackPressed.
     */
    boolean pendingSearchClose;
    SessionManager sessionTracker;
    SessionController remoteController;
    private AppBarLayout appBarLayout;
    private boolean searchEnabled;
    private boolean autoHideScroll;
    private boolean dividerEnabled;
    /**
     * The four overlay views added by addCornerImages; stays null when rounded corners are off,
     * which tells onDestroy there is nothing to remove.
     */
    private View[] cornerImages;

    /**
     * Each corner image goes into a window of its own through the WindowManager, sized in both
     * directions to 2.2% of the screen height; for example a 1920 px tall screen gives (int)42.24
     * = 42 px squares.
     */
    private void addCornerImages(){//adds rounded corner images on top of the window

        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        params.format= PixelFormat.TRANSLUCENT;
        params.width=params.height=(int)(0.022* Resources.getSystem().getDisplayMetrics().heightPixels);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // Not touchable and not focusable, so touches and keys reach the drawer beneath; the
        // layout flags position the windows against the whole screen rather than inside the decor
        // insets.
        params.flags=               WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags|= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags= params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        ImageView top_left=new ImageView(this);
        top_left.setImageResource(R.drawable.top_left);
        ImageView top_right=new ImageView(this);
        top_right.setImageResource(R.drawable.top_right);
        ImageView bottom_left=new ImageView(this);
        bottom_left.setImageResource(R.drawable.bottom_left);
        ImageView bottom_right=new ImageView(this);
        bottom_right.setImageResource(R.drawable.bottom_right);
        // The same params object is reused for all four views, and only gravity changes between
        // the addView calls to pick the corner each image is pinned to.
        params.gravity= Gravity.START|Gravity.TOP;
        getWindowManager().addView(top_left,params);
        params.gravity=Gravity.END|Gravity.TOP;
        getWindowManager().addView(top_right,params);
        params.gravity=Gravity.START|Gravity.BOTTOM;
        getWindowManager().addView(bottom_left,params);
        params.gravity=Gravity.END|Gravity.BOTTOM;
        getWindowManager().addView(bottom_right,params);
        cornerImages = new View[]{top_left, top_right, bottom_left, bottom_right};
    }

    /**
     * Activating always starts from an empty query and shows the keyboard. Deactivating hides the
     * keyboard but returns to the label only when the query is empty or matched nothing, so a
     * query with results stays on screen.
     */
    private void setSearchActive(boolean isActive){
        if(isActive) {
            searchBar.setText("");      //clear previous query
            searchBar.setVisibility(View.VISIBLE);
            // This listener replaces the one set in initSearchListeners, so while search is active
            // the keyboard's search action opens a store search for the typed text; returning
            // false lets the editor continue its default handling.
            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        searchOnPlayStore(null);
                    return false;
                }
            });
            searchBar.requestFocus();
            UIUtil.showKeyboard(this, searchBar);
            searchLabel.setVisibility(View.INVISIBLE);
        }else{
            UIUtil.hideKeyboard(this);
            // Example: a query of cam with 3 matches leaves the field and its text visible; an
            // empty query or 0 matches clears the field and brings the label back.
            if(searchBar.getText().length()==0 || appSearcher.getResultCount()==0) {
                searchLabel.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                searchBar.setText("");
            }
        }
    }

    /**
     * Runs only when the package was not installed from Google Play and MainActivity has not
     * marked verification as skipped. It shows an uncancellable progress dialog for 3000 ms, then
     * swaps it for an uncancellable failure dialog whose only button opens the app's store page
     * and finishes the drawer.
     */
    private void verifyInstallation() {
        if (!AppUtils.isInstalledFromPlayStore(this)) {
            if (!MainActivity.verificationSkipped) {
                AppUtils.logEvent("non_play_store");

                final MaterialDialog verification = new MaterialDialog.Builder(this)
                        .content("Verifying installation")
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();


                // The Handler is created during onCreate on the main thread, so the delayed
                // Runnable runs on that thread and can work with the dialogs.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        verification.dismiss();
                        MaterialDialog dialog = new MaterialDialog.Builder(DrawerActivity.this)
                                .content("Verification failed. Please download the app from Google Play Store.")
                                .positiveText("Okay")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse("market://details?id=" + getPackageName()));
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .show();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Shows or hides the empty-result button, text and image together. The message is rebuilt from
     * the current query on each call; a query of abc gives the empty_search_text string followed
     * by a space and "abc" in quotes.
     */
    private void showEmptyState(boolean showEmpty) {

        Button openOnPlayStore = (Button) findViewById(R.id.empty_search_button);
        openOnPlayStore.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        openOnPlayStore.setTextColor(AppUtils.getAccentColor());

        findViewById(R.id.empty_search_text).setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_empty_search).setVisibility(showEmpty ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.empty_search_text)).setText(getResources().getText(R.string.empty_search_text)+" \""+searchBar.getText()+"\"");

    }

    /**
     * Reads the obsolete flag cached in Prefs by fetchRemoteConfig. When it is set, an
     * uncancellable dialog shows the cached message, with the built-in text passed as the default,
     * and its button opens the store page and finishes the drawer.
     */
    private void checkObsolete() {
        if(Prefs.getBoolean("varIsObsolete", false)) {
            MaterialDialog markAsObsolete = new MaterialDialog.Builder(this)
                    .content(Prefs.getString("varStrObsoleteMessage",
                            "This version has become obsolete. Please update the app to the latest version to continue using it."))
                    .title("Note")
                    .positiveText("Update")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    })
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
        }

    }

    /**
     * Loads in-app defaults from firebase_defaults, then fetches asynchronously. Only a successful
     * fetch activates the values and copies five of them into Prefs, after which checkObsolete
     * re-reads the fresh flag; after a failed fetch the earlier Prefs values stay.
     */
    private void fetchRemoteConfig() {

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.setDefaults(R.xml.firebase_defaults);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);

        // Passing the activity ties the listener to it, so the callback is removed once the
        // activity stops.
        remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    Prefs.putBoolean("varIsObsolete", remoteConfig.getBoolean("varIsObsolete"));
                    Prefs.putString("varStrObsoleteMessage", remoteConfig.getString("varStrObsoleteMessage"));
                    Prefs.putBoolean("varIsReleased", remoteConfig.getBoolean("varIsReleased"));
                    Prefs.putLong("varLongVersionCode", remoteConfig.getLong("varLongVersionCode"));
                    Prefs.putBoolean("varShouldRate", remoteConfig.getBoolean("varShouldRate"));
                    checkObsolete();
                }
            }
        });

    }

    private void initAdsController() {


        remoteController = sessionTracker.createController(this, new SessionCallback() {
            @Override
            public void onReady() {
                remoteController.finishSession();
                remoteController.startSession();
                remoteController.finishSession();
            }
        });


    }

    /**
     * Binds the search views, tints the text, hint, label and the label's start icon with the
     * accent colour, and connects header taps and keyboard visibility to setSearchActive. It is
     * called only when search is enabled, so searchBar and searchLabel stay null otherwise.
     */
    private void initSearchBar() {

        searchBar = (EditText) findViewById(R.id.edt_searchbar);
        searchBar.setTextColor(AppUtils.getAccentColor());
        searchBar.setHintTextColor(AppUtils.getAccentColor());

        searchLabel = (TextView) findViewById(R.id.tv_search);
        searchLabel.setTextColor(AppUtils.getAccentColor());

        findViewById(R.id.search_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible label means search is idle; taps while the field is already showing do
                // nothing.
                if(searchLabel.getVisibility()==View.VISIBLE)
                    setSearchActive(true);
            }
        });

        // Index 0 of the relative compound drawables is the start drawable; without one, the label
        // is left untinted.
        Drawable searchIcon = searchLabel.getCompoundDrawablesRelative()[0];
        if(searchIcon!=null) {
            searchIcon.setTint(AppUtils.getAccentColor());
            DrawableCompat.setTintMode(searchIcon, PorterDuff.Mode.SRC_IN);
            // setCompoundDrawables keeps the drawable's current bounds and places it on the left
            // side.
            searchLabel.setCompoundDrawables(searchIcon,null,null,null);
        }

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Whenever the keyboard is hidden, search is deactivated, which still keeps a
                // query that has results.
                if(!visible)
                    setSearchActive(false);

            }
        });

    }

    /**
     * Filters the adapter on every text change and on the keyboard's search action. filter reports
     * whether anything matched, and the empty state is shown when nothing did.
     */
    private void initSearchListeners() {


        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    boolean found = appSearcher.filter(v.getText().toString());
                    showEmptyState(!found);
                    handled = true;
                }
                return handled;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                boolean found = appSearcher.filter(arg0.toString());
                showEmptyState(!found);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


    }

    /**
     * Builds the app grid with the column count from AppUtils, then attaches the scroll listener,
     * the optional dividers and the adapter, and finally applies the chosen background. It needs
     * appBarLayout, horizontalRule, searchEnabled and dividerEnabled to be set first, because the
     * listener and the divider branch read them.
     */
    private void initRecyclerView() {

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setThumbColor(AppUtils.getAccentColor());
        recyclerView.setPopupBgColor(AppUtils.getAccentColor());

        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.getColumnCount()));

        // reachedTop records whether the last idle state was at the top, leftTop whether the list
        // has scrolled away from the top since then, and scrollCount counts onScrolled calls.
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            boolean reachedTop = true;
            boolean leftTop = true;
            int scrollCount = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = recyclerView.getChildAt(0);

                    // With no child view there is nothing to measure, so no decision is made.
                    if (view == null)
                        return;

                    // closes the drawer when an idle list is pulled down from its top
                    if (view.getY() >= 0) {
                        // At rest at the top, the drawer closes when the previous idle state was
                        // also at the top with no scroll away since, or when exactly one
                        // onScrolled call has happened. Example: the list settles at the top once,
                        // so leftTop becomes false; the user then pulls down and releases without
                        // leaving the top, and onBackPressed runs.
                        if ((reachedTop && !leftTop) || scrollCount == 1) {
                            onBackPressed();
                        }
                        reachedTop = true;
                        leftTop = false;
                    } else {
                        reachedTop = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollCount++;
                // While the list can still scroll up, the app bar gets 8 elevation and the search
                // rule is hidden; back at the top the bar is flat and the rule shows again. The
                // rule only changes when search is enabled, because otherwise onCreate hides it
                // for good.
                if (recyclerView.canScrollVertically(-1)) {
                    appBarLayout.setElevation(8f);
                    if (searchEnabled)
                        horizontalRule.setVisibility(View.GONE);
                    leftTop = true;
                } else {
                    appBarLayout.setElevation(0f);
                    if (searchEnabled)
                        horizontalRule.setVisibility(View.VISIBLE);
                }
            }
        };

        recyclerView.setOnScrollListener(scrollListener);

        // Up to three divider layers are drawn: a plain south line under every cell the selector
        // reports as inner, plus a shifted line under inner first-column cells and another under
        // inner last-column cells.
        if (dividerEnabled) {
            Drawable horizontalLineDrawable = getResources().getDrawable(R.drawable.horizontal_line);
            Divider horizontalLineDrawableDefault = DividerBuilder.from(horizontalLineDrawable).build();

            Drawable horizontalLineDrawable2 =
                    new InsetDrawable(getResources().getDrawable(R.drawable.horizontal_line, null),
                            -30, 0, 30, 0);
            Divider horizontalLineDrawable2Default = DividerBuilder.from(horizontalLineDrawable2).build();

            // The mirror image, 30 px in from the left and 30 px past the right, used with
            // SecondDividerRule for the first column.
            Drawable horizontalLineDrawable3 =
                    new InsetDrawable(getResources().getDrawable(R.drawable.horizontal_line, null),
                            30, 0, -30, 0);
            Divider horizontalLineDrawable3Default = DividerBuilder.from(horizontalLineDrawable3).build();

            ArrayList<DividerLayer> listForDivider = new ArrayList<>();

            listForDivider.add(new DividerLayer(new SouthDividerRule(), horizontalLineDrawableDefault));

            listForDivider.add(new DividerLayer(new SecondDividerRule(), horizontalLineDrawable3Default));

            listForDivider.add(new DividerLayer(new ThirdDividerRule(), horizontalLineDrawable2Default));

            recyclerView.addItemDecoration(new LayeredDividerDecoration(listForDivider));
        }
        appSearcher = AppUtils.createAdapter(this, true, false);
        recyclerView.setAdapter(appSearcher);

        // The custom background applies only when the change-background pref is on and the stored
        // method is something other than the text null.
        if (Prefs.getBoolean(PrefKeys.changeBackgroundKey, false)) {
            String mode = Prefs.getString(PrefKeys.drawerBackgroundMethodKey, "null");
            if (!mode.equalsIgnoreCase("null")) {
                // 220 is the neutral point and also the default. Above it, a white tint of
                // alpha-220 lightens the background; at or below it, a black tint of 220-alpha
                // darkens it. Example: 250 gives argb(30,255,255,255), 200 gives argb(20,0,0,0),
                // and 220 gives a fully clear black tint.
                int alpha = Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220);

                ImageView background = (ImageView) findViewById(R.id.recycler_background);

                if(mode.equalsIgnoreCase("Color")) {
                    int foreColor = Prefs.getInt(PrefKeys.backgroundColorKey, Color.TRANSPARENT);
                    Drawable colorPreview = new ColorDrawable(foreColor);
                    if (alpha > 220)
                        colorPreview.setTint(Color.argb((alpha - 220), 255, 255, 255));
                    else
                        colorPreview.setTint(Color.argb(220 - alpha, 0, 0, 0));
                    // SRC_ATOP draws the tint only where the drawable itself has pixels, so it
                    // blends over the colour.
                    colorPreview.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    background.setImageDrawable(colorPreview);
                }else if(mode.equalsIgnoreCase("Online")||
                        mode.equalsIgnoreCase("Gallery")){
                    // Online and Gallery both read the same result.png from the app's files
                    // directory.
                    Drawable backgroundDrawable = Drawable.createFromPath(getFilesDir() + "/result.png");
                    // A missing or unreadable image draws nothing.
                    if (backgroundDrawable == null) backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
                    // Same split around 220 as the Color branch; alpha is reduced in place before
                    // it is used.
                    if(alpha>220){
                        alpha -=220;
                        backgroundDrawable.setTint(Color.argb(alpha, 255, 255, 255));
                    }else {
                        backgroundDrawable.setTint(Color.argb(220 - alpha, 0, 0, 0));
                    }
                    //noinspection ResourceType
                    backgroundDrawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    background.setImageDrawable( backgroundDrawable);
                }

            }
        }




    }

    /**
     * Dark status bar icons over the drawer background colour; onCreate calls this only when the
     * dark status bar pref is off.
     */
    private void setLightStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.drawerBackground));
    }

    /**
     * Three cases. With search enabled and shown, the first back press only sets
     * pendingSearchClose, and the next one clears it, closes search and finishes the drawer. When
     * search is off or not shown, back finishes at once, with the custom exit animation if the
     * drawer transition pref is on, which is the default.
     */
    @Override
    public void onBackPressed() {
        if (searchEnabled && pendingSearchClose  && AppUtils.isSearchShown(searchBar)) {
            pendingSearchClose = false;
            setSearchActive(false);
            super.onBackPressed();
        }else if(!searchEnabled || !AppUtils.isSearchShown(searchBar)){
            super.onBackPressed();
            if (Prefs.getBoolean(PrefKeys.drawerTransitionKey,true))
                overridePendingTransition(R.anim.enter2, R.anim.exit2);
        }else{
            pendingSearchClose=true;
        }
    }

    /**
     * Preferences are read before initRecyclerView uses them, and the toolbar becomes the action
     * bar before the search views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Prefs.getBoolean(PrefKeys.darkStatusBarKey, false))
            setLightStatusBar();

        setContentView(R.layout.activity_drawer);
        instance = this;

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

        horizontalRule = (ImageView) findViewById(R.id.horizontal_rule);
        // The rule's drawable is cast to a LayerDrawable whose layer0 is a GradientDrawable, and
        // that layer is recoloured to the accent colour; a different drawable in the layout would
        // make these casts fail.
        GradientDrawable ruleDrawable =(GradientDrawable) ((LayerDrawable) horizontalRule.getDrawable()).
                findDrawableByLayerId(R.id.layer0);
        ruleDrawable.setColor(AppUtils.getAccentColor());

        searchEnabled = Prefs.getBoolean(PrefKeys.searchBarKey,true);
        autoHideScroll=Prefs.getBoolean(PrefKeys.fastScrollerKey,true);
        dividerEnabled = Prefs.getBoolean(PrefKeys.appSuggestionsKey, false);

        initRecyclerView();

        // Auto-hide with zero delay is switched on only when the fast-scroller pref is off; when
        // it is on, the view keeps its own auto-hide settings.
        if (!autoHideScroll) {
            recyclerView.setAutoHideEnabled(true);
            recyclerView.setAutoHideDelay(0);
        }

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The action bar creates the menu the long-press sheet is built from, so the toolbar is
        // set even when search is off.
        setSupportActionBar(toolbar);
        if (searchEnabled) {
            initSearchBar();
            initSearchListeners();
        } else {
            // With search off, the whole toolbar and the rule are hidden, and searchBar is never
            // bound.
            toolbar.setVisibility(View.GONE);
            horizontalRule.setVisibility(View.GONE);
        }

        AppUtils.setupWindow(this);

        //show the drawer intro once
        new IntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusAlignment(FocusAlignment.CENTER)
                .setFocusSize(FocusSize.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .enableIcon(false)
                .dismissOnTouch(true)
                .setInfoText("Here's your new App Drawer.\n\n" +
                        "Now locate Pixel Drawer and change some settings in the app to make this drawer even cooler.")
                .setShape(FocusShape.CIRCLE)
                .setTarget(findViewById(R.id.recycler_background))
                .setUsageId(PrefKeys.drawerOpenedOnceKey)
                .show();

        // The install check and the obsolete check can each show an uncancellable dialog; this
        // checkObsolete call uses the last cached flag, and fetchRemoteConfig calls it again once
        // fresh values arrive.
        verifyInstallation();

        fetchRemoteConfig();

        checkObsolete();

        // Corner windows are added only when the rounded corners pref is on; otherwise
        // cornerImages stays null.
        if (Prefs.getBoolean(PrefKeys.roundedCornersKey, false))
            addCornerImages();

        // The open trace is stopped only when verification was not skipped and a trace was
        // actually started.
        if(!MainActivity.verificationSkipped && openTrace != null)
            openTrace.stop();

    }

    @Override
    protected void onDestroy() {
        // The corner images are windows of their own, so they go with the drawer.
        if (cornerImages != null)
            for (View corner : cornerImages)
                getWindowManager().removeView(corner);
        super.onDestroy();
    }

    /**
     * Inflates the bottom sheet menu into the action bar menu and publishes it through the static
     * menu field; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.bottomsheet_drawer, menu);
        DrawerActivity.menu = menu;

        return true;
    }

    /**
     * Runs on every resume: it logs the screen view and starts a new session, replacing
     * sessionTracker, and the ads controller is built from the onEnabled callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.trackScreen(getApplication(),"App Drawer");

        sessionTracker = SessionManager.start(this, new SessionCallback() {
            @Override
            public void onEnabled() {
                initAdsController();
            }
        },"YOUR_SESSION_APP_ID");
    }

    /**
     * Each time the drawer becomes visible, search goes back to the idle label with an empty
     * field, dropping any query left from the last visit.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (searchEnabled) {
            searchLabel.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
            searchBar.setText("");
        }
    }

    /**
     * When the user leaves the drawer, for example with the home button, the exit animation is
     * applied only if the adapter reports that no app was launched and the drawer transition pref
     * is on.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (!appSearcher.hasLaunchedApp() && Prefs.getBoolean(PrefKeys.drawerTransitionKey,true))
            overridePendingTransition(R.anim.enter2, R.anim.exit2);
    }

    /**
     * Opens a store search for the current query, and does nothing when the query is empty.
     * Uri.encode escapes the text, so photo editor becomes photo%20editor. The view argument is
     * unused, which is why the editor action passes null.
     */
    public void searchOnPlayStore(View view) {

        String s = searchBar.getText().toString();
        if (s.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://search?q=" + Uri.encode(s)));
            // The adapter's static appLaunched flag is set before the activity starts.
            AppListAdapter.appLaunched = true;
            startActivity(intent);
        }
    }

    /**
     * Narrows the base rule to inner cells in the last column, which get the line shifted left.
     */
    private class ThirdDividerRule extends SouthDividerRule {
        @Override
        public boolean isPositionSelected(CellPosition vh) {
            return vh.isInner() && vh.isLastColumn();
        }
    }

    /**
     * Narrows the base rule to inner cells in the first column, which get the line shifted right.
     */
    private class SecondDividerRule extends SouthDividerRule {
        @Override
        public boolean isPositionSelected(CellPosition vh) {
            return vh.isInner() && vh.isFirstColumn();
        }
    }

    /**
     * Base selector: each cell the divider library reports as inner gets a divider on its south
     * side, and the two subclasses narrow that selection while keeping the direction.
     */
    class SouthDividerRule implements PositionSelector {
        @Override
        public boolean isPositionSelected(CellPosition vh) {
            return vh.isInner();
        }

        @Override
        public EnumSet<Direction> getDirections(CellPosition vh) {
            return EnumSet.of(Direction.SOUTH);
        }
    }
}
