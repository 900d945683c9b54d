/*
 * Builds the launcher's app list and saves it to storage under "apps". Each run of onHandleIntent
 * gathers launchable activities sorted by label. When history is enabled, it puts the most-used
 * packages from the stored history in front, ranked by a decaying weight. It then drops hidden
 * packages and writes the result. refreshPending is shared with ServiceHistoryMonitor, which sets
 * it before starting this service; it is cleared only after the write finishes.
 */
package com.ixvono.pixelADI.background;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.google.firebase.crash.FirebaseCrash;
import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.PrefUtils;
import com.ixvono.pixelADI.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceAllAppsMonitor extends IntentService {
    /**
     * Set true by ServiceHistoryMonitor when it queues a rebuild and reset at the end of
     * onHandleIntent, so true means a newer list has not yet been written.
     */
    public static boolean refreshPending = false;

    public ServiceAllAppsMonitor() {
        super(null);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Returns 0.85 to the power n by recursion, and 1 for n of zero or below; for example n=2
     * gives 0.85*0.85 = 0.7225.
     */
    private static double decayWeight(int n) {
        if (n <= 0)
            return 1;
        else
            return 0.85 * decayWeight(n-1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseCrash.a("ServiceAllAppsMonitor 0");
        List<AppInfo> allApps = loadInstalledApps();
        // History counts as enabled when the preference has never been set.
        if (PrefUtils.getBoolean(PrefKeys.HISTORY_ENABLED, true)) {
            List<AppInfo> historyApps = loadHistory();
            allApps = prependHistoryApps(allApps,rankByWeight(historyApps));
        }
        // Runs after the merge, so a hidden package is dropped from both the history block and the
        // installed part of the list.
        removeHiddenApps(allApps);
        StorageUtils.writeList(allApps, StorageUtils.fileFor("apps"));
        refreshPending = false;
    }

    private List<AppInfo> loadInstalledApps() {
        FirebaseCrash.a("ServiceAllAppsMonitor 1");
        PackageManager pm = getPackageManager();
        List<AppInfo> appList = new ArrayList<AppInfo>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each activity in the launcher category is a separate result, so a package with several
        // such activities yields several entries sharing one package launch intent.
        List<ResolveInfo> allApps = pm.queryIntentActivities(i, 0);

        for(ResolveInfo ri : allApps) {
            String name = ri.loadLabel(pm).toString();
            String packageName = ri.activityInfo.packageName;
            Drawable icon = ri.activityInfo.loadIcon(pm);
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (!packageName.equals("com.google.android.apps.wallpaper")) { // the wallpaper app is left out of the list
                // Installed entries carry flag 0; entries added from history carry 1.
                appList.add(new AppInfo(name, packageName, icon, intent, 0));
            }
        }
        FirebaseCrash.a("ServiceAllAppsMonitor 2: "+appList.size());
        // Labels compare without regard to case, so "apple" sorts before "Banana".
        Collections.sort(appList, new Comparator<AppInfo>() {
            public int compare(AppInfo obj1, AppInfo obj2) {
                return obj1.getLabel().compareToIgnoreCase(obj2.getLabel());
            }
        });
        return appList;
    }

    /**
     * Entry i of the history adds 1000*0.85^i to its package's total, and repeats add up. A
     * package at positions 0 and 2 scores 1000+722.5 = 1722.5, which beats a package seen only at
     * position 1 (850).
     */
    private List<AppInfo> rankByWeight(List<AppInfo> history) {
        FirebaseCrash.a("ServiceAllAppsMonitor 5");
        Map<String,Double> weightMap = new HashMap<>();
        for (int i=0; i<history.size(); i++) {
            double weight = 0;
            if (weightMap.containsKey(history.get(i).getPackageName())) {
                weight = weightMap.get(history.get(i).getPackageName());
            }
            weightMap.put(history.get(i).getPackageName(), weight+decayWeight(i)*1000);
        }

        FirebaseCrash.a("ServiceAllAppsMonitor 6");
        List<AppInfo> hList = new ArrayList<>();
        // sortMapByValue returns the lowest weight first. Inserting each entry at index 0 reverses
        // that order, so the heaviest package leads before the list is cut to maxHistorySize.
        Map<String, Double> sortedWeightMap = sortMapByValue(weightMap);
        for (Map.Entry<String, Double> entry : sortedWeightMap.entrySet())
            hList.add(0, new AppInfo(entry.getKey().toString()));
        hList = StorageUtils.trimList(hList,StorageUtils.maxHistorySize());
        FirebaseCrash.a("ServiceAllAppsMonitor 7: "+hList.size());
        return hList;
    }

    /**
     * Walks hApps from last to first and inserts each at the front, so the history block keeps its
     * ranked order at the top. Icons are rebuilt from each stored icon path and intents are
     * copied. The installed entries stay in place, so a package can appear in both blocks.
     */
    private List<AppInfo> prependHistoryApps(List<AppInfo> allApps, List<AppInfo> hApps) {
        FirebaseCrash.a("ServiceAllAppsMonitor 8: "+allApps.size()+", "+hApps.size());
        for (int i=0; i<hApps.size(); i++) {
            AppInfo app = hApps.get(hApps.size()-1-i);
            Drawable icon = new BitmapDrawable(getResources(), AppUtils.loadIcon(app.getIconPath()));
            Intent intent = AppUtils.copyIntent(app.getIntent());
            allApps.add(0, new AppInfo(app.getLabel(), app.getPackageName(), icon,
                    intent, 1));
        }
        FirebaseCrash.a("ServiceAllAppsMonitor 9: "+allApps.size());
        return allApps;
    }

    /**
     * Sorts a map based off of its value
     *
     * @param <K>
     * @param <V>
     * @param map
     *            to sort
     * @return a sorted map based off of its value
     */
    private static <K, V> Map<K, V> sortMapByValue(Map<K, V> map) {
        // 1. Convert Map to List of Map
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        // Try switch the o1 o2 position for a different order
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            // Values are cast to Comparable and ordered lowest first; Collections.sort is stable,
            // so equal weights keep their entry-set order.
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return ((Comparable) o1.getValue()).compareTo(o2.getValue());
            }
        });

        // 3. Loop the sorted list and put it into a new insertion order Map
        // LinkedHashMap
        Map<K, V> sortedMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, which is what carries the sorted order out to the
        // caller.
        for (Map.Entry<K, V> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    private List<AppInfo> loadHistory() {
        FirebaseCrash.a("ServiceAllAppsMonitor 3");
        File historyFile = StorageUtils.fileFor("history");
        // When no history file exists, this starts ServiceHistoryMonitor to create one; that
        // service runs separately, so the read below goes ahead without waiting for it.
        if (!historyFile.exists()) {
            Intent allAppsI = new Intent(this, ServiceHistoryMonitor.class);
            startService(allAppsI);
        }
        List<String> historyStrings = (List<String>) StorageUtils.readObject(historyFile);
        List<AppInfo> hApps = StorageUtils.toAppInfos(historyStrings);
        FirebaseCrash.a("ServiceAllAppsMonitor 4: "+hApps.size());
        return hApps;
    }

    private void removeHiddenApps(List<AppInfo> apps) {
        List<String> hiddenApps =
                (List<String>) StorageUtils.readObject(
                        StorageUtils.fileFor("hidden"));

        // Removing through the iterator lets entries be deleted during the walk without a
        // ConcurrentModificationException.
        Iterator<AppInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppInfo app = iterator.next();
            String packageName = app.getPackageName();
            if (StorageUtils.containsString(packageName, hiddenApps)) {
                iterator.remove();
            }
        }
        FirebaseCrash.a("Started ServiceAllAppsMonitor 10: "+apps.size());
    }
}
