/*
 * Background job that keeps a recent-apps history file and an icon cache in step with the
 * installed apps. Each job first rewrites the history: it loads and dedupes the stored list, tops
 * it up from a fixed list of installed defaults while it is short, puts the started package at the
 * front and trims it to the limit. It then runs a cleanup and renders icons for apps missing from
 * the cache, or for every app when the intent asks for a reset. The static busy flag is cleared
 * when a job ends.
 */
package com.ixvono.pixelADI.background;

import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;

import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconCache;
import com.ixvono.pixelADI.util.IconHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MonitoringService extends JobIntentService {


    /**
     * Static flag shared with other code; this class only sets it back to false after a job
     * completes.
     */
    public static boolean busy = false;

    public MonitoringService() {
    }

    @Override
    protected void onHandleWork(Intent workIntent) {

        updateHistory(workIntent);
        AppUtils.cleanUp();

        // A null intent counts as no reset, so only icons missing from the cache are rendered.
        refreshIcons(workIntent != null && workIntent.getBooleanExtra("resetIconCache", false));

        busy = false;
    }

    private void updateHistory(Intent starter) {
        File f = AppUtils.getFile("history2");
        List<ListEntry> list2 = AppUtils.dedupe(AppUtils.readList(f));

        // Fill a short history with default apps that are installed
        if (list2.size() < AppUtils.getHistoryLimit()) {
            List<String> defaultItems = new ArrayList<>(Arrays.asList(
                    "com.whatsapp",
                    "com.facebook.katana",
                    "com.facebook.orca",
                    "com.pandora.android",
                    "com.instagram.android",
                    "com.snapchat.android",
                    "com.google.android.youtube",
                    "com.android.chrome",
                    "com.ubercab",
                    "com.spotify.music",
                    "com.google.android.gm",
                    "com.twitter.android",
                    "com.netflix.mediaclient",
                    "com.google.android.music",
                    "com.google.android.apps.photos",
                    "",
                    "com.tencent.mm",
                    "jp.naver.line.android",
                    "com.king.candycrushsaga",
                    "com.kiloo.subwaysurf",
                    "com.imangi.templerun2",
                    "com.supercell.clashofclans",
                    "com.google.android.apps.docs",
                    "com.google.android.keep",
                    "com.android.dialer",
                    "com.android.contacts",
                    "com.android.messaging",
                    "com.android.vending",
                    "com.android.settings",
                    "com.google.android.calendar",
                    "com.android.deskclock",
                    "",
                    "com.ixvono.pixelADI"));


            // Packages that are not installed are removed first, so only installed defaults fill
            // the history, in list order.
            Iterator<String> iter2 = defaultItems.iterator();
            while (iter2.hasNext()) {
                if (!AppUtils.isInstalled(iter2.next())) {
                    iter2.remove();
                }
            }

            Iterator<String> iter1 = defaultItems.iterator();
            while (list2.size() < AppUtils.getHistoryLimit() && iter1.hasNext()) {
                list2.add(new ListEntry(iter1.next()));
            }
        }

        // The new package goes to index 0 to keep the history most-recent first; no dedupe runs
        // between this insert and the write.
        if (starter.hasExtra("packageName") && starter.getStringExtra("packageName") != null)
            list2.add(0, new ListEntry(starter.getStringExtra("packageName")));

        // The same limit used for filling bounds the list that is written back to the file.
        list2 = AppUtils.trimList(list2,AppUtils.getHistoryLimit());
        AppUtils.writeList(list2, f);
    }

    private void refreshIcons(boolean reset) {
        List<ListEntry> all_activities_list = AppUtils.getAppList();

        IconHelpers.IconPack iconPack = AppUtils.getIconPack();
        IconCache iconCache = AppUtils.getIconCache();
        boolean needsSaving = false;
        for (int x = 0; x < all_activities_list.size(); x++) {
            String packageName = all_activities_list.get(x).getName();
            String appName = all_activities_list.get(x).getDescription();
            // With reset, every app is re-rendered with the current icon pack; otherwise only
            // packages without a cached bitmap are.
            if (reset || !iconCache.hasBitmap(packageName)) {
                needsSaving = true;
                iconCache.putBitmap(packageName, AppUtils.toBitmap(new AppInfo(packageName, appName).getIcon(iconPack)));
            }
            // Once one icon has been rendered, needsSaving stays true, so the cache is saved on
            // that iteration and on each one after it; if no icon is rendered, nothing is saved.
            if(needsSaving) {
                AppUtils.saveIconCache(iconCache);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work comes in through onHandleWork.
        return null;
    }
}
