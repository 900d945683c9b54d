// Stand-in for the ad session SDK's callback: both events do nothing unless overridden.
package com.session;

public abstract class SessionCallback {
    public void onEnabled() {
    }

    public void onReady() {
    }
}
