package com.ixvono.pixelADI.util;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.g_2;
import com.ixvono.pixelADI.R;

/**
 * getAppContext relies on instance, which is set only in onCreate. A call before that throws
 * NullPointerException.
 */
public class App extends Application {
    private static App instance = null;
    private g_2 tracker;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Created on first use, then reused. Synchronized so concurrent callers get the same tracker.
     */
    public synchronized g_2 getTracker() {
        if (tracker == null) {
            com.google.android.gms.analytics.c_2 analytics = com.google.android.gms.analytics.c_2.a((Context) this);
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
