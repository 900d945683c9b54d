/*
 * On any broadcast it receives, it clears the cached app data, reloads the app list and closes an
 * open drawer so the drawer does not keep showing stale entries.
 */
package com.ixvono.pixelADI.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvono.pixelADI.DrawerActivity;
import com.ixvono.pixelADI.util.AppUtils;

public class ReceiverAppStateChange extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.clearAppCache();
        AppUtils.reloadApps(null, true);
        if(DrawerActivity.instance != null){
            DrawerActivity.instance.finish();
        }
    }
}
