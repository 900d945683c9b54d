// Stand-in for the ad session SDK's manager: enables at once and hands out controllers that show nothing.
package com.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.session.ads.controller.SessionController;

public class SessionManager {
    private SessionManager() {
    }

    /** onEnabled is posted to the main thread, so it runs after the caller has stored the manager. */
    public static SessionManager start(Activity activity, final SessionCallback callback, String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onEnabled();
            }
        });
        return new SessionManager();
    }

    /** onReady is posted to the main thread, so it runs after the caller has stored the controller. */
    public SessionController createController(Activity activity, final SessionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
        return new SessionController();
    }
}
