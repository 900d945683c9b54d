/*
 * Builds a screen of about-page entries: an update check, a tutorial restart, the FAQ, a problem
 * report, and a quick feedback rating dialog that is added only while the stored "varIsReleased"
 * pref is false. The update entry shows a progress dialog and then, 1.5 seconds later, fetches
 * Firebase Remote Config, copies the values into Prefs and compares the fetched version code with
 * 61. The report entry leads through two dialogs to an email chooser. The email body joins the
 * typed text with device, screen, purchase, launcher and memory details gathered by the helper
 * methods below. The shared progressDialog field links the update click to the fetch callback,
 * which acts only while that dialog is still showing.
 */
package com.ixvono.pixelADI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.Prefs;
import com.ixvono.pixelADI.util.Toaster;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class More extends AppCompatActivity {

    /**
     * Assigned in onCreate from the application context and read by getInstalledLaunchers and
     * getDefaultLauncherName, so a bug report can only be built after onCreate has run.
     */
    PackageManager packageManager;
    /**
     * Assigned by the update entry's click before the delayed fetch is posted; checkForUpdate is
     * only reached through that click, so its callback finds this field set.
     */
    MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageManager = App.getAppContext().getPackageManager();

        // About page and its items
        AboutPage aboutBuilder = new AboutPage(this)
                .setImage(R.drawable.cover)
                .setDescription("Version 0.9.1")
                .addItem(createUpdateItem())
                .addItem(createTutorialItem())
                .addItem(createTroubleshootItem())
                .addItem(createReportItem());

        // The flag is rewritten by checkForUpdate after each successful fetch, so a changed value
        // decides whether this entry appears the next time onCreate runs.
        if (!Prefs.getBoolean("varIsReleased", false))
            aboutBuilder.addItem(createFeedbackItem());

        ((LinearLayout) findViewById(R.id.more_main_layout)).addView(aboutBuilder.create());
    }

    private Element createTutorialItem() {
        Element tutorialItem = new Element();
        tutorialItem.setTitle("Restart Tutorial");
        tutorialItem.setIconDrawable(R.drawable.ic_action_help_outline);
        tutorialItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isRepeating extra marks this launch as a replay for IntroActivity; finish()
                // then closes this screen so it is not left behind on the back stack.
                Intent i = new Intent(More.this, IntroActivity.class);
                i.putExtra("isRepeating", true);
                startActivity(i);
                finish();
            }
        });

        return tutorialItem;
    }

    Element createTroubleshootItem() {
        Element troubleshootItem = new Element();
        troubleshootItem.setTitle("Troubleshoot (FAQ)");
        troubleshootItem.setIconDrawable(R.drawable.ic_action_build);
        // No click listener is needed here, because the element is given an Intent to start
        // FAQActivity instead.
        troubleshootItem.setIntent(new Intent(this, FAQActivity.class));

        return troubleshootItem;
    }

    Element createFeedbackItem() {
        Element feedbackItem = new Element();
        feedbackItem.setTitle("Quick Feedback");
        feedbackItem.setIconDrawable(R.drawable.ic_action_star_half);
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RatingDialog.Builder(More.this)
                        .icon(App.getAppContext().getDrawable(R.drawable.web_hi_res_512))
                        .threshold(6.0F)
                        .title("How was your experience with Pixel Drawer?")
                        .titleTextColor(R.color.black)
                        .positiveButtonText("Maybe Later")
                        .positiveButtonTextColor(R.color.black)
                        .negativeButtonText("Never")
                        .negativeButtonTextColor(R.color.black)
                        .formTitle("Submit Feedback")
                        .formHint("How was your experience?")
                        .formSubmitText("Submit")
                        .formCancelText("Cancel")
                        .ratingBarColor(R.color.yellow)
                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                            @Override
                            public void onFormSubmitted(String feedback) {
                                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that
                                // handle mailto links; the rated feedback text becomes the message
                                // body.
                                Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", "support@mail.example", null));
                                sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback | Pixel Drawer v0.9.1");
                                sendEmailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                                startActivity(Intent.createChooser(sendEmailIntent, "Send feedback via..."));
                            }
                        })
                        .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                            @Override
                            public void onRatingSelected(float rating, boolean thresholdCleared) {
                                // The rating is cast down to an int. For example, 3.5 becomes 3,
                                // is stored as the user property "3", and shows a toast because 3
                                // > 2. A rating of 2.5 becomes 2 and is recorded without a toast.
                                int value = (int) rating;

                                FirebaseAnalytics.getInstance(More.this).setUserProperty("userRating", value + "");
                                if (value > 2)
                                    Toaster.show(More.this, "Thanks for " + value + " stars!");
                            }
                        })
                        .build()
                        .show();
            }
        });

        return feedbackItem;
    }


    Element createUpdateItem() {
        Element updateItem = new Element();
        updateItem.setTitle("Check for Updates");
        updateItem.setIconDrawable(R.drawable.ic_action_update);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no dialog is created and only a toast is shown, so
                // progressDialog keeps its previous value.
                if (AppUtils.isConnected()) {
                    progressDialog = new MaterialDialog.Builder(More.this)
                            .content("Checking for updates")
                            .progress(true, 0)
                            .cancelable(true)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .show();
                    // The Handler is created on the main thread, so checkForUpdate runs there 1500
                    // ms later and the progress dialog is on screen first. If the user cancels the
                    // dialog within that time, the fetch still runs but its isShowing checks
                    // suppress any result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkForUpdate();
                        }
                    }, 1500);
                } else {
                    Toaster.show(More.this, "It seems you are not connected to the internet");
                }
            }
        });

        return updateItem;
    }

    /**
     * Fetches remote config and copies the values into Prefs. A result dialog or toast appears
     * only if the progress dialog is still open. On a failed fetch, no prefs are written and the
     * open progress dialog gives way to an error toast.
     */
    private void checkForUpdate() {
        // Firebase config
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults are set from the XML resource before the fetch, so the getters return those
        // values for keys the server does not send.
        remoteConfig.setDefaults(R.xml.firebase_defaults);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values are activated before they are read; without this step, the
                    // getters below would return the previously active values.
                    remoteConfig.activateFetched();

                    // These four prefs are written whether or not the progress dialog is still
                    // showing; only the user-facing result depends on the dialog.
                    Prefs.putBoolean("varIsObsolete", remoteConfig.getBoolean("varIsObsolete"));
                    Prefs.putString("varStrObsoleteMessage", remoteConfig.getString("varStrObsoleteMessage"));
                    Prefs.putBoolean("varIsReleased", remoteConfig.getBoolean("varIsReleased"));
                    Prefs.putLong("varLongVersionCode", remoteConfig.getLong("varLongVersionCode"));

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // 61 is the same version code written into buildBugReport. A remote value
                        // of 62 shows the update dialog, while 61 or lower shows the "latest
                        // version" toast.
                        if (61L < remoteConfig.getLong("varLongVersionCode")) {
                            new MaterialDialog.Builder(More.this)
                                    .content("Update available")
                                    .positiveText("Update")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent launchMarket = new Intent(Intent.ACTION_VIEW)
                                                    .setData(Uri.parse("market://details?id=" + getPackageName()));
                                            startActivity(launchMarket);
                                            AppUtils.logEvent("in_app_updated");
                                        }
                                    })
                                    .show();
                        } else {
                            Toaster.show(More.this, "You have the latest version installed");
                        }
                    }
                } else if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toaster.showError(More.this, "Please check your internet connection");
                }
            }
        });
    }

    Element createReportItem() {
        Element reportItem = new Element();
        reportItem.setTitle("Report a Problem");
        reportItem.setIconDrawable(R.drawable.ic_action_bug_report);
        reportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes opens the FAQ, "No, Report" opens the input dialog below, and Cancel just
                // closes this dialog.
                new MaterialDialog.Builder(More.this)
                        .content("Most problems get solved by troubleshooting. Would you like to troubleshoot first?")
                        .positiveText("Yes")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                startActivity(new Intent(More.this, FAQActivity.class));
                            }
                        })
                        .negativeText("No, Report")
                        .neutralText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                new MaterialDialog.Builder(More.this)
                                        .title("Report a Problem")
                                        .inputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                                        .positiveText("Send")
                                        .inputRange(10, 500, Color.GRAY)
                                        .input("Describe your problem in detail", "", false, new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                // Only non-empty input produces an email. The
                                                // chooser is started before the toast, so the toast
                                                // tells the user to press send in the chosen mail
                                                // app.
                                                if (!input.toString().equals("")) {
                                                    Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO,
                                                            Uri.fromParts("mailto", "support@mail.example", null));
                                                    sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report | Pixel Drawer");
                                                    sendEmailIntent.putExtra(Intent.EXTRA_TEXT, buildBugReport(input.toString()));
                                                    startActivity(Intent.createChooser(sendEmailIntent, "Send feedback via..."));
                                                    Toaster.show(More.this, "Click send to submit your report");
                                                }
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();
            }
        });

        return reportItem;
    }

    /**
     * Returns plain text with one "Label: value" line per fact, starting with the user's
     * description. The version name and code are fixed strings here, not read from the package.
     */
    private String buildBugReport(String bug) {
        String bugReport = "- Bug Report -";
        bugReport += "\nBug: " + bug;
        bugReport += "\nBrand: " + Build.BRAND;
        bugReport += "\nModel: " + Build.MODEL;
        bugReport += "\nProduct: " + Build.PRODUCT;
        bugReport += "\nRelease: " + Build.VERSION.RELEASE;
        bugReport += "\nHeight: " + getResources().getDisplayMetrics().heightPixels;
        bugReport += "\nWidth: " + getResources().getDisplayMetrics().widthPixels;
        bugReport += "\nVersion Name: 0.9.1";
        bugReport += "\nVersion Code: 61";
        bugReport += "\nDevice Orientation: " + getScreenOrientation(More.this);
        bugReport += "\nScreen Layout: " + getScreenLayout(More.this);
        bugReport += "\nTablet: " + (isTablet() ? "True" : "False");
        bugReport += "\nRooted: " + (isRooted() ? "True" : "False");
        bugReport += "\nSim Support: " + (hasSimSupport(More.this) ? "True" : "False");
        bugReport += "\nMalign: " + (AppUtils.isMalign(More.this) ? "True" : "False");
        bugReport += "\nSKU1: " + (AppUtils.isPurchased("all_icons") ? "True" : "False");
        bugReport += "\nSKU2: " + (AppUtils.isPurchased("designkit") ? "True" : "False");
        bugReport += "\nInstalled Launchers: " + getInstalledLaunchers();
        bugReport += "\nDefault Launcher: " + getDefaultLauncherName();
        // Heap figures come from the Java Runtime. Allocated is total minus free; for example, a
        // 32 MB heap with 8 MB free reports 24 MB.
        bugReport += "\nHeap Size: " + formatSize(Runtime.getRuntime().totalMemory());
        bugReport += "\nAllocated Size: " + formatSize(
                Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        bugReport += "\nMax Heap Size: " + formatSize(Runtime.getRuntime().maxMemory());
        bugReport += "\nFree Heap Size: " + formatSize(Runtime.getRuntime().freeMemory());
        bugReport += "\nNative Allocated Size: " + formatSize(Debug.getNativeHeapAllocatedSize());

        return bugReport;
    }

    private String getInstalledLaunchers() {

        String launchers = "";

        // An ACTION_MAIN intent with the HOME category matches every installed home-screen
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            // Entries from com.android.settings are skipped. Each remaining launcher goes on its
            // own line as "label (package)", and the leading newline makes the list start below
            // its heading.
            if (!resolveInfo.activityInfo.packageName.equals("com.android.settings")) {

                launchers += "\n" + resolveInfo.activityInfo.loadLabel(packageManager)
                        + " (" + resolveInfo.activityInfo.packageName + ")";
            }
        }

        return launchers;
    }

    private String getDefaultLauncherName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // The returned label belongs to whatever activity the system resolves the home intent to
        // with MATCH_DEFAULT_ONLY.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo.activityInfo.loadLabel(packageManager).toString();
    }

    public String getScreenOrientation(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        String orientation;

        // The orientation is judged only from pixel counts. For example, 1080×1920 gives Portrait,
        // 1920×1080 gives Landscape, and equal sides give Square.
        if (width == height)
            orientation = "Square";
        else
            orientation = (width < height) ? "Portrait" : "Landscape";

        return orientation;
    }

    public String getScreenLayout(Activity activity) {
        // The mask keeps only the size bits, so an XLARGE or undefined size falls to the default
        // text.
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String screenSizeString;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeString = "Large Screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeString = "Normal Screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeString = "Small Screen";
                break;
            default:
                screenSizeString = "Screen size is neither large, normal or small";
        }

        return screenSizeString;
    }

    public boolean hasSimSupport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Every SIM state except ABSENT, including unknown or not-ready states, counts as SIM
        // support.
        int SIM_STATE = telephonyManager.getSimState();

        return SIM_STATE != TelephonyManager.SIM_STATE_ABSENT;
    }

    public boolean isRooted() {

        boolean rooted = true;

        String flag = "su";
        String[] locations = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

        // Look for an su binary in the usual locations
        for (String location : locations) {
            // Returns true at the first location holding a file named su; if none of the eight
            // paths has one, the method returns false.
            if (new File(location + flag).exists()) {
                return rooted;
            }
        }

        return !rooted;
    }

    public boolean isTablet() {
        // Both the xlarge and large size classes count as a tablet, read from the application
        // context's configuration.
        boolean xlarge = ((App.getAppContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((App.getAppContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return xlarge || large;
    }

    public String formatSize(long size) {
        if (size <= 0)
            return "0";

        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below size. For example, 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, which becomes 1, so the result is 1536/1024 = "1.5 kB".
        // A size of 500 gives 0, so the result is "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // Handle the toolbar's home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
