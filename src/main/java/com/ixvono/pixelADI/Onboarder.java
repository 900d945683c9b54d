/*
 * Shows a seven-card tutorial through the AhoyOnboarder base activity, with each card's text and
 * icon sized from the device's pixel dimensions, and opens MainActivity when the finish button is
 * pressed. onCreate reads a flag from the "material_intro_preferences" file. onBackPressed uses
 * that flag to open MainActivity when it is set or IntroActivity otherwise, and finishes this
 * activity in both cases. A screen view named "Tutorial" is tracked on every resume.
 */
package com.ixvono.pixelADI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.google.firebase.crash.FirebaseCrash;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Onboarder extends AhoyOnboarderActivity {

    /**
     * Read once in onCreate and true only when PrefKeys.fabClickedOnceKey is stored as true;
     * onBackPressed uses it to choose where back leads.
     */
    private boolean tutorialSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("material_intro_preferences", MODE_PRIVATE);
        tutorialSeen = preferences.getBoolean(PrefKeys.fabClickedOnceKey, false);

        // Build the tutorial pages
        setupSlides();

        FirebaseCrash.log("Tutorial Started");
    }

    private void setupSlides() {

        AhoyOnboarderCard onboarderPage1, onboarderPage2, onboarderPage3, onboarderPage4,
                onboarderPage5, onboarderPage6, onboarderPage7;

        // Each page takes a title, a description and an image drawable (from resources)
        onboarderPage1 = new AhoyOnboarderCard("First things first!",
                "On clicking this button you get a list of installed apps.", R.drawable.tutorial1);
        onboarderPage2 = new AhoyOnboarderCard("How do I create it?", "Easy-peasy! Long live that" +
                " magical blue button.", R.drawable.tutorial2);
        onboarderPage3 = new AhoyOnboarderCard("Gotta locate it.",
                "Could be on an obscure corner of your launcher screen.", R.drawable.tutorial3);
        onboarderPage4 = new AhoyOnboarderCard("Well, tidy it up!",
                "For what it's worth, you probably should.", R.drawable.tutorial4);
        onboarderPage5 = new AhoyOnboarderCard("Finally!", "Yeah the best part is here. " +
                "Just freaking click it.", R.drawable.tutorial5);
        onboarderPage6 = new AhoyOnboarderCard("Oh, the App Drawer!", "Yeah! There comes the " +
                "Pixel Drawer, rising in all its glory.", R.drawable.tutorial6);
        onboarderPage7 = new AhoyOnboarderCard("There's more in app!", "Create infinite drawer" +
                " designs with super-customizations!!", R.drawable.tutorial7);

        List<AhoyOnboarderCard> pages = new ArrayList<>();

        // The system Resources report the full display size in pixels, which every card is sized
        // from.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        for (AhoyOnboarderCard onboarderPage : Arrays.asList(onboarderPage1, onboarderPage2, onboarderPage3,
                onboarderPage4, onboarderPage5, onboarderPage6, onboarderPage7)) {

            onboarderPage.setBackgroundColor(R.color.black_transparent);
            onboarderPage.setTitleColor(R.color.white);
            onboarderPage.setDescriptionColor(R.color.grey_200);
            // Integer division happens before the float cast. For a 1920-pixel-high display, the
            // title size is 1920/110 = 17 and the description size is 1920/130 = 14.
            onboarderPage.setTitleTextSize((float) (displayHeight / 110));
            onboarderPage.setDescriptionTextSize((float) (displayHeight / 130));
            // The icon takes half the width and the height divided by 2.4, with 16 for each
            // margin. On a 1080×1920 display, that is 540×800.
            onboarderPage.setIconLayoutParams(displayWidth / 2, (int) (displayHeight / 2.4), 16, 16, 16, 16);

            pages.add(onboarderPage);
        }

        setGradientBackground();

        setOnboardPages(pages);
        setFinishButtonDrawableStyle(getDrawable(R.drawable.rounded_button));
        setFinishButtonTitle("I'M READY NOW");
    }

    @Override
    public void onFinishButtonPressed() {
        launchMainActivity();
    }


    void launchMainActivity() {
        Intent goFabActivity = new Intent(Onboarder.this, MainActivity.class);
        startActivity(goFabActivity);
        // Finishing here keeps the tutorial off the back stack, so back from MainActivity does not
        // return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (tutorialSeen) {
            launchMainActivity();
        } else {
            startActivity(new Intent(Onboarder.this, IntroActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The "Tutorial" screen is reported on every resume, not just the first one.
        AppUtils.trackScreen(getApplication(), "Tutorial");
    }
}
