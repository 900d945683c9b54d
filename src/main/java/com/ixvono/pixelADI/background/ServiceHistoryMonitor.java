/*
 * Maintains the stored history of package names and then triggers a rebuild of the app list. A run
 * reads the "history" file and pads a short history with default packages that are installed. It
 * puts the package from the intent's "packageName" extra at the front, keeps the first 30 entries
 * and writes them back. It then sets ServiceAllAppsMonitor.refreshPending and starts that service,
 * which reads this file to rank apps.
 */
package com.ixvono.pixelADI.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.crash.FirebaseCrash;
import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ServiceHistoryMonitor extends IntentService {

    public static boolean running = false;
    public ServiceHistoryMonitor() {
        super(null);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseCrash.a("Started ServiceHistoryMonitor");
        File historyFile = StorageUtils.fileFor("history");
        List<String> historyStrings = (List<String>) StorageUtils.readObject(historyFile);
        List<AppInfo> hApps = StorageUtils.toAppInfos(historyStrings);
        // Padding happens only when the history is below maxHistorySize, but it fills toward a
        // fixed 30. Defaults keep their listed order, and packages that are not installed are
        // dropped first.
        if (hApps.size() < StorageUtils.maxHistorySize()) { // fill up the history with installed default apps
            ArrayList<String> defaults = new ArrayList<>(Arrays.asList("com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.pandora.android",
                    "com.instagram.android", "com.snapchat.android", "com.google.android.youtube",
                    "com.android.chrome", "com.ubercab", "com.spotify.music", "com.google.android.gm", "com.twitter.android",
                    "com.netflix.mediaclient", "com.google.android.music", "com.google.android.apps.photos", "com.bsb.hike",
                    "com.tencent.mm", "jp.naver.line.android", "com.king.candycrushsaga", "com.kiloo.subwaysurf",
                    "com.imangi.templerun2", "com.supercell.clashofclans", "com.google.android.apps.docs",
                    "com.google.android.keep",
                    "com.android.dialer", "com.android.contacts", "com.android.messaging", "com.android.vending",
                    "com.android.settings", "com.google.android.calendar", "com.android.deskclock", "com.android.stk",
                    "com.ixvono.pixelADI"));
            Iterator<String> iterator = defaults.iterator();
            while (iterator.hasNext()) {
                String app = iterator.next();
                if (!StorageUtils.isInstalled(this, app)) {
                    iterator.remove();
                }
            }
            iterator = defaults.iterator();
            // Stops at 30 entries or when the defaults run out, whichever comes first; for
            // example, 25 entries and 8 installed defaults add 5.
            while (hApps.size() < 30 && iterator.hasNext()) {
                hApps.add(new AppInfo(iterator.next()));
            }
        }

        if (intent!=null) {
            if (intent.hasExtra("packageName") && intent.getStringExtra("packageName") != null) {
                // The newest package goes to index 0, which ServiceAllAppsMonitor weights highest.
                // Repeats are kept, so each launch raises that package's score.
                hApps.add(0,new AppInfo(intent.getStringExtra("packageName")));
            }
        }
        // Trimming after the insert drops the oldest entries at the tail.
        hApps = StorageUtils.trimList(hApps, 30);
        StorageUtils.writeList(hApps,historyFile);

        // The flag is set before the start so it shows a rebuild is queued; ServiceAllAppsMonitor
        // clears it after writing.
        ServiceAllAppsMonitor.refreshPending = true;
        Intent allAppsI = new Intent(this, ServiceAllAppsMonitor.class);
        startService(allAppsI);

        ServiceHistoryMonitor.running = false;
    }
}
