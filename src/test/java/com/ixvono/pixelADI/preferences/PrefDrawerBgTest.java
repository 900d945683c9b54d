/*
 * Exercises PrefDrawerBg through its three sources: colour swatches, gallery images behind a
 * storage permission and a crop step, and an online image sent straight to crop. It checks the
 * preview, the values stored when the screen stops, and what the drawer shows afterwards. Each
 * start turns on the change-background checkbox, and results come back through the shadow's
 * receiveResult in the order the screen starts its activities.
 */
package com.ixvono.pixelADI.preferences;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.TestApps;
import com.ixvono.pixelADI.util.Prefs;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class PrefDrawerBgTest {
    /**
     * The single storage permission that is passed back in the simulated permission results.
     */
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Kept so that tests can drive pause and stop, which is when the screen writes its settings.
     */
    ActivityController<PrefDrawerBg> controller;
    PrefDrawerBg screen;

    void start() {
        controller = Robolectric.buildActivity(PrefDrawerBg.class).setup();
        screen = controller.get();
        // Turns the change-background option on, so the source buttons act.
        screen.findViewById(R.id.chkChangeBackground).performClick();
    }

    Drawable preview() {
        return ((ImageView) screen.findViewById(R.id.background)).getDrawable();
    }

    void pickColour(int swatch) {
        screen.findViewById(R.id.btnColor).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose a color for the background", picker.getTitleView().getText().toString());
        ((ViewGroup) picker.getCustomView()).getChildAt(swatch).performClick();
    }

    IntentForResult started() {
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void chosenColourIsSavedOnLeavingAndShownByTheDrawer() {
        start();
        // Swatch 1 gives the colour 0xFFF44336 in both the preview and the saved value.
        pickColour(1);
        assertEquals(0xFFF44336, ((ColorDrawable) preview()).getColor());
        controller.pause().stop();
        assertEquals("Color", Prefs.getString("drawer_background_method", null));
        assertEquals(0xFFF44336, Prefs.getInt("background_color", 0));
        // The transparency is saved as 220 because the slider was never moved.
        assertEquals(220, Prefs.getInt("background_transparency", 0));
        // A second screen that opens and leaves without any changes must not clear the stored on
        // state.
        Robolectric.buildActivity(PrefDrawerBg.class).setup().pause().stop();
        assertTrue(Prefs.getBoolean("should_change_background", false));

        TestApps.installedFromStore();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertEquals(0xFFF44336, ((ColorDrawable) ((ImageView) drawer.findViewById(R.id.recycler_background)).getDrawable()).getColor());
    }

    @Test
    public void missingSavedImageDrawsNoBackgroundAndEveryScreenOpens() {
        Prefs.putBoolean("should_change_background", true);
        Prefs.putString("drawer_background_method", "Gallery");
        start();
        screen.findViewById(R.id.chkChangeBackground).performClick(); // on again: the stored background is read anew
        // No image file exists for "Gallery", so the preview falls back to a transparent colour.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) preview()).getColor());
        // These screens read the same background settings, and the test passes as long as each one
        // opens without throwing.
        Robolectric.buildActivity(PrefLabels.class).setup();
        Robolectric.buildActivity(PrefIcons.class).setup();
        Robolectric.buildActivity(DrawerActivity.class).setup();
    }

    @Test
    public void sliderDarkensBelow220AndLightensAbove() {
        start();
        SeekBar slider = screen.findViewById(R.id.tint_seekbar);
        // The slider stays disabled until a colour has been chosen.
        assertFalse(slider.isEnabled());
        pickColour(0);
        assertTrue(slider.isEnabled());
        // Trace: at 220 the tint is clear. At 100 the tint is black with alpha 120 (220−100), and
        // at 250 it is white with alpha 30 (250−220).
        int[] progress = {220, 100, 250};
        int[] tint = {Color.argb(0, 0, 0, 0), Color.argb(120, 0, 0, 0), Color.argb(30, 255, 255, 255)};
        for (int i = 0; i < 3; i++) {
            slider.setProgress(progress[i]);
            // The filter is read from a private field of the drawable, since the preview exposes
            // no getter for it.
            assertEquals(tint[i], ((BlendModeColorFilter) ReflectionHelpers.getField(preview(), "mBlendModeColorFilter")).getColor());
        }
    }

    @Test
    public void grantedGalleryPicksAndCropsTheImage() throws Exception {
        start();
        screen.findViewById(R.id.btnGallery).performClick();
        // The request code is 0, the same code the test passes back in the permission result.
        assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(0, STORAGE, new int[]{PERMISSION_GRANTED});
        IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        IntentForResult crop = started();
        assertEquals(image, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output file is written by hand, as the crop activity would, so that the screen has
        // an image to load.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The cropped image is copied into the app's files as result.png, and the preview becomes
        // a bitmap.
        assertTrue(new File(screen.getFilesDir(), "result.png").exists());
        assertTrue(preview() instanceof BitmapDrawable);
        controller.pause().stop();
        assertEquals("Gallery", Prefs.getString("drawer_background_method", null));
    }

    @Test
    public void deniedGalleryShowsSettingsDialogOrRationale() {
        start();
        // A denial without a rationale counts as permanent and shows a dialog.
        screen.onRequestPermissionsResult(0, STORAGE, new int[]{PERMISSION_DENIED});
        MaterialDialog denied = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The storage permission was denied permanently", denied.getContentView().getText().toString());

        // A fresh screen is used for the second case, so the first case's dialog does not
        // interfere.
        start();
        // Once a rationale is due, the same denial shows a toast instead of the dialog.
        TestApps.packageManager().setShouldShowRequestPermissionRationale(STORAGE[0], true);
        screen.onRequestPermissionsResult(0, STORAGE, new int[]{PERMISSION_DENIED});
        assertEquals("Permission is required for setting background image from the gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineCropErrorShowsTheConnectionMessage() {
        start();
        screen.findViewById(R.id.btnOnline).performClick();
        IntentForResult crop = started();
        assertTrue(crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI).toString().startsWith("https://unsplash.it/"));
        // A crop error result produces the connection message toast.
        shadowOf(screen).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent());
        assertEquals("Error: Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
