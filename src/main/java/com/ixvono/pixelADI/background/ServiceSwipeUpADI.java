/*
 * Simulates an upward swipe from the bottom of the screen through a root shell and counts each
 * attempt. The shell process is started once and kept in a static field, so later commands reuse
 * the same su session. The swipe runs off the main thread, and its counters and analytics event
 * are recorded whether or not the command could be written.
 */
package com.ixvono.pixelADI.background;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.android.gms.analytics.HitBuilders;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.Prefs;

import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceSwipeUpADI extends Service {
    static Process suProcess;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isLandscape() {
        return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Writes the command and a newline to the shell's input and returns true as soon as it is
     * flushed, without waiting for or checking the command's result; it throws IOException if su
     * cannot be started or written to.
     */
    public static boolean runShellCommand(String command) throws IOException {
        if(suProcess == null)
            suProcess = Runtime.getRuntime().exec("su");
        DataOutputStream outputStream = new DataOutputStream(suProcess.getOutputStream());
        outputStream.writeBytes(command+"\n");
        outputStream.flush();
        return true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Read on the calling thread and captured as final for the background task.
        final int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        super.onStart(intent, startId);
        AsyncTask. execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Simulate a swipe up from the bottom of the screen
                    if(isLandscape()) {
                        // In landscape the swipe starts 5 px above the bottom at x 250 and moves
                        // 600 px up over 75 ms.
                        runShellCommand("input swipe " + 250 + " " + (height - 5) + " " + 250 + " " + (height - 605) + " 75");
                    }
                    else {
                        // In portrait with a height of 1920 this swipes at x 0 from y 1820 to y
                        // 1220 over 75 ms.
                        runShellCommand("input swipe " + 0 + " " + (height - 100) + " " + 0 + " " + (height - 700)  + " 75");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the open is counted even when the shell command throws.
                    AppUtils.logCounter("count_root_drawer_open");
                    Prefs.incrementInt("count_root_drawer_open");
                    AppUtils.getTracker(ServiceSwipeUpADI.this.getApplication()).send(new HitBuilders.EventBuilder().setCategory("Rooted").setAction("Opened").setValue(Prefs.getInt("count_root_drawer_open",1)).build());
                }
            }
        });
    }
}
