/*
 * Tests of the More screen. They click its about-page items by their text through click(), then
 * inspect the dialogs, toasts and started intents that follow. Update checks begin in
 * startUpdateCheck, which loads remote-config values and expects a progress dialog; each test then
 * advances the looper so the check finishes. Reports go through report(), which steps from the
 * first dialog to the input form and presses send. JUnit creates a new instance for every test, so
 * the more field gives each test a fresh activity.
 */
package com.ixvono.pixelADI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.a.c_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixvono.pixelADI.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    private More more = Robolectric.buildActivity(More.class).setup().get();

    /** Clicks the about-page item showing the text; false when there is none. */
    private boolean click(String text) {
        ArrayList<View> found = new ArrayList<>();
        more.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) return false;
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling lets any dialog or activity start that the click posted happen before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private MaterialDialog startUpdateCheck(String... serverValues) {
        Map<String, String> values = new HashMap<>();
        // Arguments come in key, value pairs: ("varLongVersionCode", "62", "varIsReleased",
        // "true") becomes two map entries, and no arguments gives an empty map.
        for (int i = 0; i < serverValues.length; i += 2) values.put(serverValues[i], serverValues[i + 1]);
        FirebaseRemoteConfig.setServerValues(values);
        click("Check for Updates");
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    private Intent next() {
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void updateCheckStoresValuesAndOffersNewerVersion() {
        MaterialDialog progress = startUpdateCheck("varLongVersionCode", "62", "varIsReleased", "true");
        // The looper is advanced 1500 ms before the progress dialog is expected to be gone and the
        // fetched code stored.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(progress.isShowing());
        assertEquals(62L, Prefs.getPrefs().getLong("varLongVersionCode", 0));
        MaterialDialog result = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", result.getContentView().getText().toString());
        result.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must start the store page for this package as the next activity.
        assertEquals("market://details?id=com.ixvono.pixelADI", next().getDataString());
        // the stored release flag hides Quick Feedback from then on
        more = Robolectric.buildActivity(More.class).setup().get();
        // click returns false because no view in the rebuilt activity shows that text.
        assertFalse(click("Quick Feedback"));
    }

    @Test
    public void updateCheckWithoutNewerVersionSaysLatest() {
        startUpdateCheck();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // With no server values the stored code is 61, the same version code the bug-report test
        // expects, so no update is offered; the second round passes an equal code, which must also
        // count as latest.
        assertEquals(61L, Prefs.getPrefs().getLong("varLongVersionCode", 0));
        assertEquals("You have the latest version installed", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record ensures the next assertion can only see a toast from the
        // second check.
        ShadowToast.reset();
        startUpdateCheck("varLongVersionCode", "61");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("You have the latest version installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledUpdateCheckStoresValuesButShowsNoResult() {
        // Cancelling the progress dialog at once must not stop the values being stored, but
        // afterwards no result dialog or toast may appear.
        startUpdateCheck("varLongVersionCode", "70").cancel();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(70L, Prefs.getPrefs().getLong("varLongVersionCode", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOfflineShowsToast() {
        // With a null active network the screen treats the device as offline and never creates a
        // progress dialog.
        shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click("Check for Updates");
        assertEquals("It seems you are not connected to the internet", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialFaqAndTroubleshootFirstOpenTheirScreens() {
        click("Restart Tutorial");
        Intent intro = next();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("isRepeating", false));
        assertTrue(more.isFinishing());
        click("Troubleshoot (FAQ)");
        assertEquals(FAQActivity.class.getName(), next().getComponent().getClassName());
        // Report a Problem first offers the FAQ, and its positive button leads there instead of to
        // the report form.
        click("Report a Problem");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(FAQActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Reaches the report form through the first dialog's negative button, types the description
     * and presses send. It returns the send button so callers can check whether it was enabled.
     */
    private View report(String description) {
        click("Report a Problem");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(description);
        View send = input.getActionButton(DialogAction.POSITIVE);
        send.performClick();
        return send;
    }

    @Test
    public void reportMailsTheBugReport() {
        // Both packages get a home filter, but the report is expected to list only
        // com.example.home among installed launchers.
        TestApps.install("com.example.home", "Home", false);
        TestApps.install("com.android.settings", "Settings", false);
        for (String pkg : new String[] {"com.example.home", "com.android.settings"}) {
            IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addCategory(Intent.CATEGORY_DEFAULT);
            TestApps.packageManager().addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), home);
        }
        c_2.setPurchased(more, "designkit", true);
        assertTrue(report("Drawer does not open after reboot").isEnabled());
        // The started intent carries the actual mail intent in its EXTRA_INTENT extra.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("- Bug Report -\nBug: Drawer does not open after reboot\nBrand: "));
        assertTrue(text, text.contains("\nVersion Code: 61\n"));
        assertTrue(text, text.contains("\nSKU1: False\nSKU2: True\n"));
        assertTrue(text, text.contains("\nInstalled Launchers: \nHome (com.example.home)\nDefault Launcher: "));
        assertEquals("Click send to submit your report", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportSizesUse1024Units() {
        // Sizes step by 1024 per unit: 1572864 / 1024 / 1024 = 1.5 gives "1.5 MB". Below 1024 the
        // value stays in bytes with a grouping separator, and zero is printed as a bare "0".
        assertEquals("1.5 MB", more.formatSize(1572864));
        assertEquals("1,023 B", more.formatSize(1023));
        assertEquals("0", more.formatSize(0));
    }

    @Test
    public void emptyReportSendsNothing() {
        // An empty description leaves send disabled, so no intent is started.
        assertFalse(report("").isEnabled());
        assertNull(next());
    }

    @Test
    public void feedbackRecordsRatingThanksFromThreeAndMailsForm() {
        // userProperties is static, so values left by earlier tests are cleared before ratings are
        // recorded.
        FirebaseAnalytics.userProperties.clear();
        click("Quick Feedback");
        Dialog rating = ShadowDialog.getLatestDialog();
        RatingBar bar = rating.findViewById(R.id.dialog_rating_rating_bar);
        // Each rating is recorded as a user property straight away; 2 raises no toast while 3 gets
        // a thank-you, so thanks start at three stars.
        bar.setRating(2);
        assertEquals("2", FirebaseAnalytics.userProperties.get("userRating"));
        assertNull(ShadowToast.getTextOfLatestToast());
        bar.setRating(3);
        assertEquals("3", FirebaseAnalytics.userProperties.get("userRating"));
        assertEquals("Thanks for 3 stars!", ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("Nice drawer");
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nice drawer", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
    }
}
