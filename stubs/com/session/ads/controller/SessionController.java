// Stand-in for the ad session SDK's controller: tracks whether a session runs; shows nothing.
package com.session.ads.controller;

import android.util.Log;

public class SessionController {
    private boolean running;

    public void startSession() {
        running = true;
        Log.d("Session", "session started");
    }

    public void finishSession() {
        if (running) Log.d("Session", "session finished");
        running = false;
    }
}
