/*
 * Lets the user pick an app drawer background (a preset color, a gallery image or a random online
 * image) and a tint level, and previews the result over the app grid before it is stored. onCreate
 * restores the saved background into backgroundView, and bindViews then wires the checkbox and the
 * tint slider. Color picks and finished crops go through applyTint, which records the chosen type
 * in backgroundType and sets backgroundApplied. Images from either source pass through the cropper
 * and are saved as result.png in the files directory, the path every restore reads back.
 * applyClicked writes the fields to Prefs, and onStop calls it, so leaving the screen also saves.
 */
package com.ixvono.pixelADI.preferences;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvono.pixelADI.AppListAdapter;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.ixvono.pixelADI.util.Toaster;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import guide.intro.view.shape.FocusAlignment;
import guide.intro.view.shape.FocusShape;
import guide.intro.view.shape.FocusSize;
import guide.intro.view.widget.IntroView;
import petrov.kristiyan.colorpicker.ColorPicker;

public class PrefDrawerBg extends BillingPreferenceActivity {

    /**
     * Last color chosen in the picker, seeded in bindViews from the saved color or the default
     * drawer color; applyClicked stores it whatever the background type is.
     */
    public int backgroundColor;
    private FastScrollRecyclerView recyclerView;
    private AppListAdapter adapter;
    /**
     * Method name "Color", "Gallery" or "Online", or the literal string "null" when none was
     * saved; it stays null if the screen opens with the change-background setting off, and
     * updateControlStates reads it only after finding the box checked.
     */
    private String backgroundType;
    /**
     * True once a background is shown in the preview; it is saved as the change-background
     * setting, so a checked box with no method picked is stored as off.
     */
    private boolean backgroundApplied;
    private CheckBox changeBackgroundCheck;
    private SeekBar tintSeekBar;
    private ImageView backgroundView, transparencyBlackLabel, transparencyWhiteLabel;
    /**
     * Set when a gallery pick starts a crop, so the crop result is tagged "Gallery" rather than
     * "Online"; cleared after the crop is applied.
     */
    private boolean fromGallery;

    /**
     * Tints only the drawable's own pixels (SRC_ATOP) and shows it in the preview; progress 220 is
     * neutral, above it a white layer with alpha progress minus 220, at or below it a black layer
     * with alpha 220 minus progress, so 250 gives white at alpha 30, 100 gives black at alpha 120
     * and 220 gives alpha 0. A null type leaves backgroundType as it is, which the slider relies
     * on.
     */
    private void applyTint(Drawable drawable, int progress, String type) {
        if (progress > 220) {
            drawable.setTint(Color.argb(progress - 220, 255, 255, 255));
        } else {
            drawable.setTint(Color.argb(220 - progress, 0, 0, 0));
        }
        drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        backgroundView.setImageDrawable(drawable);
        backgroundApplied = true;
        if (type != null) {
            backgroundType = type;
        }
    }

    /**
     * Must run after onCreate has assigned backgroundView, since both listeners draw into it.
     */
    private void bindViews() {
        changeBackgroundCheck = (CheckBox) findViewById(R.id.chkChangeBackground);
        tintSeekBar = (SeekBar) findViewById(R.id.tint_seekbar);
        transparencyBlackLabel = (ImageView) findViewById(R.id.labelTransparencyBlack);
        transparencyWhiteLabel = (ImageView) findViewById(R.id.labelTransparencyWhite);
        backgroundColor = Prefs.getInt(PrefKeys.backgroundColorKey, ContextCompat.getColor(this, R.color.drawerBackground));
        // Set before the listener is attached, so restoring the saved state does not fire it;
        // onCreate has already drawn the saved background.
        changeBackgroundCheck.setChecked(Prefs.getBoolean(PrefKeys.changeBackgroundKey, false));

        changeBackgroundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The three source buttons work only while the box is checked.
                findViewById(R.id.btnColor).setEnabled(isChecked);
                findViewById(R.id.btnGallery).setEnabled(isChecked);
                findViewById(R.id.btnOnline).setEnabled(isChecked);
                if (!isChecked) {
                    // Unchecking shows the default drawer color and marks nothing applied, so
                    // applyClicked would save the setting as off.
                    backgroundView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(PrefDrawerBg.this, R.color.drawerBackground)));
                    backgroundApplied = false;
                } else {
                    //noinspection all
                    backgroundType = Prefs.getString(PrefKeys.drawerBackgroundMethodKey, "null");
                    // Re-checking restores the last saved method and tint from Prefs, not choices
                    // made earlier in this session.
                    if (!backgroundType.equalsIgnoreCase("null")) {
                        int transparencyProgress = Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220);
                        if (backgroundType.equalsIgnoreCase("Color")) {
                            // Local read of the saved color with default 0; it shadows the field,
                            // which is left unchanged.
                            int backgroundColor = Prefs.getInt(PrefKeys.backgroundColorKey, 0);
                            Drawable drawable = new ColorDrawable(backgroundColor);
                            if (transparencyProgress > 220) {
                                drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                            } else {
                                drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                            }
                            drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                            backgroundView.setImageDrawable(drawable);
                        } else if (backgroundType.equalsIgnoreCase("Online") || backgroundType.equalsIgnoreCase("Gallery")) {
                            // Both image sources share one saved file.
                            Drawable drawable = Drawable.createFromPath(getFilesDir() + "/result.png");
                            // A missing or unreadable image draws nothing.
                            if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
                            if (transparencyProgress > 220) {
                                drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                            } else {
                                drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                            }
                            drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                            backgroundView.setImageDrawable(drawable);
                        }
                        // Set for a color or an image; a saved type other than the three known
                        // ones leaves the preview unchanged but still counts as applied.
                        backgroundApplied = true;
                    }
                }
                updateControlStates();
            }
        });
        findViewById(R.id.btnColor).setEnabled(changeBackgroundCheck.isChecked());
        findViewById(R.id.btnGallery).setEnabled(changeBackgroundCheck.isChecked());
        findViewById(R.id.btnOnline).setEnabled(changeBackgroundCheck.isChecked());
        updateControlStates();

        tintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeBackgroundCheck.isChecked()) {
                    // Re-tints whatever drawable the preview holds, keeping the current type.
                    applyTint(backgroundView.getDrawable(), progress, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the saved tint after the listener exists, so if it differs from the current
        // progress the listener re-tints the restored background; 220 is the neutral default.
        tintSeekBar.setProgress(Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220));
    }

    /**
     * The slider and its two end labels are active only when the box is checked and a method is
     * known; otherwise the labels fade to 30% opacity.
     */
    private void updateControlStates() {
        tintSeekBar.setEnabled(changeBackgroundCheck.isChecked() && !backgroundType.equals("null"));
        transparencyBlackLabel.setAlpha(changeBackgroundCheck.isChecked() && !backgroundType.equals("null") ? 1f : 0.3f);
        transparencyWhiteLabel.setAlpha(!changeBackgroundCheck.isChecked() || backgroundType.equals("null") ? 0.3f : 1f);
    }

    /**
     * Sends the image to the cropper, which writes temp.png in the cache directory and returns
     * through onActivityResult with UCrop.REQUEST_CROP.
     */
    void startCrop(Uri uri) {
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "temp.png")));
        int width, height;
        width = Resources.getSystem().getDisplayMetrics().widthPixels;
        height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The ratio is short side to long side, so a 1080 by 1920 display crops at 1080:1920,
        // portrait in either orientation.
        uCrop.withAspectRatio(width < height ? width : height, width > height ? width : height);
        // Output is capped at 1000 pixels on each side.
        uCrop.withMaxResultSize(1000, 1000);
        uCrop.getIntent(this).putExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.colorAccent));
        uCrop.getIntent(this).putExtra("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(this, R.color.colorAccent));
        UCrop.Options options = new UCrop.Options();

        options.setToolbarTitle("Crop Image");

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(99);
        options.setHideBottomControls(true);

        uCrop.withOptions(options);
        uCrop.start(PrefDrawerBg.this);
    }

    /**
     * Compresses the bitmap into fileName under the given directory; returns false only when
     * opening or closing the stream throws, after a second attempt to close it.
     */
    public boolean saveBitmap(final File file, final String fileName, final Bitmap bitmap, final Bitmap.CompressFormat format, int quality) {
        File fileFolder = new File(file, fileName);
        FileOutputStream fileOutputStream = null;
        boolean flag;
        try {
            fileOutputStream = new FileOutputStream(fileFolder);
            bitmap.compress(format, quality, fileOutputStream);
            fileOutputStream.close();
            flag = true;
        } catch (IOException e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            flag = false;
        }
        return flag;
    }

    /**
     * Writes all four settings from the current fields and slider; the view argument is unused, so
     * onStop can pass null. An open DrawerActivity is finished.
     */
    public void applyClicked(View view) {
        AppUtils.reloadApps(null, false);
        Prefs.putString(PrefKeys.drawerBackgroundMethodKey, backgroundType);
        Prefs.putInt(PrefKeys.backgroundColorKey, backgroundColor);
        Prefs.putBoolean(PrefKeys.changeBackgroundKey, backgroundApplied);

        Prefs.putInt(PrefKeys.backgroundTransparencyKey, tintSeekBar.getProgress());
        if (DrawerActivity.instance != null) {
            DrawerActivity.instance.finish();
        }
    }

    public void btnColorClicked(View view) {
        final ColorPicker dialog = new ColorPicker(this);
        dialog.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void setOnFastChooseColorListener(int position, int colorCode) {
                // Tints with the current slider level and tags the type "Color"; the color is kept
                // in the field for applyClicked.
                applyTint(new ColorDrawable(colorCode), tintSeekBar.getProgress(), "Color");
                backgroundColor = colorCode;
                updateControlStates();
            }
        });
        dialog.setColumns(5);
        dialog.setRoundColorButton(true);
        dialog.setTitle("Choose a color for the background");
        // Twenty preset swatches, shown in five columns.
        dialog.setColors(new ArrayList<String>() {{
            add("#F2F2F2");
            add("#F44336");
            add("#E91E63");
            add("#9C27B0");
            add("#673AB7");
            add("#3F51B5");
            add("#2196F3");
            add("#03A9F4");
            add("#00BCD4");
            add("#009688");
            add("#4CAF50");
            add("#CDDC39");
            add("#FFEB3B");
            add("#FFC107");
            add("#FF9800");
            add("#FF5722");
            add("#795548");
            add("#9E9E9E");
            add("#607D8B");
            add("#111111");
        }});
        // Preselects the current color.
        dialog.setDefaultColorButton(backgroundColor);
        dialog.show();
    }

    public void btnGalleryClicked(View view) {
        StoragePermissionHelper.requestStoragePermission(this);
    }

    public void btnOnlineClicked(View view) {
        // Asks the random-image service for a picture whose path holds the display width then
        // height in pixels, and crops it directly; fromGallery stays false, so the result is
        // tagged "Online".
        startCrop(Uri.parse(String.format(Locale.getDefault(), "https://unsplash.it/%d/%d/?random", Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels)));
    }

    public void openGallery() {
        // Request code 100 is matched in onActivityResult, which sends the picked image on to the
        // cropper.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 100);
    }

    public void showGalleryPermissionRationale() {
        Toaster.showInfo(this, "Permission is required for setting background image from the gallery");
    }

    public void showPermissionDeniedDialog() {
        new MaterialDialog.Builder(this)
                .content("The storage permission was denied permanently")
                .positiveText("Allow")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens this app's system settings page so the permission can be granted
                        // there; finishing the screen afterwards also triggers onStop, which saves
                        // the current settings.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        Toaster.showInfo(PrefDrawerBg.this, "Go to permissions to enable storage permissions");
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // A successful crop is decoded, saved as result.png and shown with the current tint.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri resultUri = UCrop.getOutput(returnIntent);
            // try-with-resources closes the stream, also when decoding or saving throws.
            try (InputStream inputStream = getContentResolver().openInputStream(resultUri)) {
                Drawable drawable = Drawable.createFromStream(inputStream, resultUri.toString());
                // The cast relies on the crop output decoding as a bitmap; result.png is the file
                // every screen reads back for image backgrounds.
                saveBitmap(getFilesDir(), "result.png", ((BitmapDrawable) drawable).getBitmap(), Bitmap.CompressFormat.PNG, 100);
                applyTint(drawable, tintSeekBar.getProgress(), fromGallery ? "Gallery" : "Online");
                fromGallery = false;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode != RESULT_CANCELED) {
            // A crop that ends neither in success nor in a cancel is reported as a connection
            // problem.
            Toaster.showError(PrefDrawerBg.this, "Please check your internet connection");
        }

        // Gallery pick: flag the source, then crop; the image is applied only when the crop
        // returns.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (null != returnIntent) {
                Uri selectedImage = returnIntent.getData();
                fromGallery = true;
                startCrop(selectedImage);
            }
        }
        // Runs for every result, so the slider becomes active once a type is set.
        updateControlStates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pref_drawer_bg);
        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recycler_view);
        backgroundView = (ImageView) findViewById(R.id.background);
        recyclerView.setThumbColor(AppUtils.getAccentColor());
        recyclerView.setPopupBgColor(AppUtils.getAccentColor());
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppUtils.getColumnCount()));
        adapter = AppUtils.createAdapter(this, false, true);
        recyclerView.setAdapter(adapter);

        // Restores the saved background before bindViews, so the preview shows it straight away.
        if (Prefs.getBoolean(PrefKeys.changeBackgroundKey, false)) {
            //noinspection all
            backgroundType = Prefs.getString(PrefKeys.drawerBackgroundMethodKey, "null");
            if (!backgroundType.equalsIgnoreCase("null")) {
                int transparencyProgress = Prefs.getInt(PrefKeys.backgroundTransparencyKey, 220);
                if (backgroundType.equalsIgnoreCase("Color")) {
                    int backgroundColor = Prefs.getInt(PrefKeys.backgroundColorKey, 0);
                    Drawable drawable = new ColorDrawable(backgroundColor);
                    if (transparencyProgress > 220) {
                        drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                    } else {
                        drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                    }
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    backgroundView.setImageDrawable(drawable);
                } else if (backgroundType.equalsIgnoreCase("Online") || backgroundType.equalsIgnoreCase("Gallery")) {
                    Drawable drawable = Drawable.createFromPath(getFilesDir() + "/result.png");
                    // A missing or unreadable image draws nothing.
                    if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
                    if (transparencyProgress > 220) {
                        drawable.setTint(Color.argb(transparencyProgress - 220, 255, 255, 255));
                    } else {
                        drawable.setTint(Color.argb(220 - transparencyProgress, 0, 0, 0));
                    }
                    drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    backgroundView.setImageDrawable(drawable);
                }
                backgroundApplied = true;
            }
        }

        // Runs after backgroundView is set and backgroundType is restored.
        bindViews();

        // Points the intro overlay at the preview area; PrefIcons passes the same usage id.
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
                // Up behaves like Back.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the outcome and the request code to StoragePermissionHelper.
        StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackScreen(getApplication(), "Kit > App Drawer");

        // The buy button is hidden once the "designkit" purchase is owned; otherwise it shows the
        // price.
        if (AppUtils.isPurchased("designkit")) {
            findViewById(R.id.btnBuy).setVisibility(View.GONE);
        } else {
            setPriceText((Button) findViewById(R.id.btnBuy));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves whenever the screen stops, whether it is finished or moved to the background.
        applyClicked(null);
    }
}
