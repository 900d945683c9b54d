// Stand-in for Firebase Crash Reporting: log lines go to logcat only.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.i("FirebaseCrash", String.valueOf(message));
    }
}
