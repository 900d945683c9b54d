/*
 * Opens the drawer screen as a short-lived entry point, records the open in counters and
 * analytics, optionally vibrates, then finishes. When verification was skipped it passes the
 * drawer a launch timestamp; otherwise it starts a performance trace and keeps it in the drawer
 * activity's static field. After finishing, it compares the current DPI with the last stored one
 * and reloads apps if it changed.
 */
package com.ixvono.pixelADI.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.perf.FirebasePerformance;
import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.MainActivity;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;

import java.util.Calendar;

public class FakeActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the drawer launch in onCreate, so that result closes this
        // activity if it is still open.
        if(requestCode == 0){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the Drawer here
        Intent drawerOpenIntent = new Intent(this, DrawerActivity.class);
        // Pass the launch time when verification was skipped, otherwise trace the drawer opening
        if(MainActivity.verificationSkipped){
            drawerOpenIntent.putExtra("time", Calendar.getInstance().getTimeInMillis());
        } else {
            DrawerActivity.openTrace = FirebasePerformance.getInstance().newTrace("drawer_open");
            DrawerActivity.openTrace.start();
        }
        startActivityForResult(drawerOpenIntent, 0);

        // The counter is incremented before it is read back, so the event value includes this
        // open; the default 1 applies only if nothing is stored.
        Prefs.incrementInt("count_drawer_open");
        AppUtils.logCounter("count_drawer_open");
        AppUtils.getTracker(getApplication()).send(new HitBuilders.EventBuilder().setCategory("Drawer").setAction("Opened").setValue(Prefs.getInt("count_drawer_open", 1)).build());

        // Vibrates for 24 ms only when the tap-vibration preference is on, which defaults to off.
        if(Prefs.getBoolean(PrefKeys.vibrateOnTapKey, false)){
            Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
            vibrator.vibrate(24);
        }

        // The animation is on by default and is set straight after startActivityForResult so it
        // applies to that transition.
        if(Prefs.getBoolean(PrefKeys.drawerTransitionKey, true)){
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        // Finish here
        finish();

        // finish() only schedules teardown, so this check still runs in the same call.
        checkDpiChange();
    }

    private void checkDpiChange() {
        // 0 means no DPI has been stored yet, as on first run, and the check below treats it as no
        // change.
        int prevDPI = Prefs.getInt("previous_dpi", 0);
        int currentDPI = AppUtils.getDpi();
        // The new value is stored before the comparison, so the next open compares against this
        // DPI whether or not a reload happens.
        Prefs.putInt("previous_dpi", currentDPI);
        // DPI change check
        if (prevDPI != currentDPI && prevDPI != 0) {
            AppUtils.reloadApps(null,true);
        }
    }

}
