/*
 * Application subclass that keeps a static reference to itself for code that has no Context, and
 * lazily creates one analytics Tracker.
 */
package com.ixvono.pixelADI.util;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixvono.pixelADI.R;

public class App extends Application {
    private static App instance = null;
    private Tracker tracker;

    public static Context getAppContext() {
        // instance is set only in onCreate, so a call before that throws a NullPointerException.
        return instance.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single Tracker, configured from the
     * global_tracker XML.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
