/*
 * Starts the swipe-up service and closes itself at once, so opening this activity only triggers
 * that service.
 */
package com.ixvono.pixelADI.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DummyActivityADI extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ServiceSwipeUpADI.class));
        finish();
    }
}
