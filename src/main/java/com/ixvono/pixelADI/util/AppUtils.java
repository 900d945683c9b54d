/*
 * Gathers the app's static helpers around one process-wide context from App. Lists such as the
 * history and the hidden apps are stored as serialized ArrayLists of ListEntry in the files dir.
 * They are read and written whole through readObject and writeObject, which swallow failures, so a
 * reader gets an empty list or a fresh cache. The installed-app list is built once into a shared
 * cache, and createAdapter merges it with the history, the hidden list and the icon cache into the
 * drawer grid. Refreshes and launch records go to MonitoringService as queued work, and the
 * drawer's look is read from Prefs on each call.
 */
package com.ixvono.pixelADI.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.b.a.a.a.c_2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvono.pixelADI.AppInfo;
import com.ixvono.pixelADI.AppListAdapter;
import com.ixvono.pixelADI.ListEntry;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.background.FakeActivity;
import com.ixvono.pixelADI.background.MonitoringService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers: the stored lists in the files dir, the installed-app list and its icons,
 * purchases, analytics, device checks and the drawer's look.
 */
public class AppUtils {
    /**
     * One job ID for every piece of work sent to MonitoringService, since JobIntentService needs
     * the same ID each time for the same service.
     */
    private static final int MONITORING_JOB_ID = 1000;
    /**
     * Null until the first getAppList and again after clearAppCache; it is only read and written
     * inside the class-locked methods.
     */
    private static List<ListEntry> appCache;

    // Stored lists: serialized List<ListEntry> files in the app's files dir

    public static File getFile(String name) {
        // Resolved against the files dir of the application context, so every caller shares the
        // same file for a given name.
        return new File(App.getAppContext().getFilesDir(), name);
    }

    /**
     * A missing or unreadable file gives an empty list.
     */
    public static List<ListEntry> readList(File file) {
        Object list = readObject(file);
        // The cast only checks that a List came back, not the type of its elements.
        return list instanceof List ? (List<ListEntry>) list : new ArrayList<ListEntry>();
    }

    public static void writeList(List<ListEntry> list, File file) {
        // A plain ArrayList copy is written, so a view such as subList, which is not serializable,
        // can still be saved and readList reads back a list of a known type.
        writeObject(new ArrayList<>(list), file);
    }

    public static List<ListEntry> getStoredValue(String name) {
        return readList(getFile(name));
    }

    /**
     * The package names of the entries, in order.
     */
    public static List<String> toList(List<ListEntry> entries) {
        List<String> names = new ArrayList<>();
        for (ListEntry entry : entries)
            names.add(entry.getName());
        return names;
    }

    public static boolean containsPackage(String packageName, List<String> packageNames) {
        return packageNames.contains(packageName);
    }

    /**
     * Keeps the first of entries with the same name.
     */
    public static List<ListEntry> dedupe(List<ListEntry> list) {
        List<ListEntry> unique = new ArrayList<>();
        for (ListEntry entry : list)
            if (!unique.contains(entry))
                unique.add(entry);
        return unique;
    }

    public static List<ListEntry> trimList(List<ListEntry> list, int size) {
        // Copies the view so the result stays valid when the source list changes; a size larger
        // than the list gives the whole list, e.g. asking for 20 of 7 entries gives all 7.
        return new ArrayList<>(list.subList(0, Math.min(size, list.size())));
    }

    /**
     * A history shorter than this is filled up with installed default apps.
     */
    public static int getHistoryLimit() {
        return 20;
    }

    private static Object readObject(File file) {
        // Any failure, such as a missing file, a class mismatch or a corrupt stream, ends in null;
        // try-with-resources closes the stream either way.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeObject(Object object, File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            // A failed write is only logged; callers are not told.
            e.printStackTrace();
        }
    }

    // The app list and icons

    /**
     * Every installed app with a launcher activity, one entry per package (name = package,
     * description = label), in label order. Kept until clearAppCache.
     */
    public static synchronized List<ListEntry> getAppList() {
        if (appCache == null) {
            PackageManager pm = App.getAppContext().getPackageManager();
            // Asks for launcher activities only, so apps without one never appear; several
            // launcher activities of one package give several entries, which dedupe reduces to the
            // first.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<ListEntry> apps = new ArrayList<>();
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0))
                apps.add(new ListEntry(info.activityInfo.packageName, info.loadLabel(pm).toString()));
            apps = dedupe(apps);
            // Sorting by label while ignoring case gives e.g. Alpha Maps, Beta, Clock, Pixel
            // Drawer.
            Collections.sort(apps, new Comparator<ListEntry>() {
                @Override
                public int compare(ListEntry one, ListEntry two) {
                    return one.getDescription().compareToIgnoreCase(two.getDescription());
                }
            });
            appCache = apps;
        }
        // Each caller gets its own copy, so changing the returned list leaves the cache intact.
        return new ArrayList<>(appCache);
    }

    public static synchronized void clearAppCache() {
        appCache = null;
    }

    /**
     * Drops the history entries of apps that are no longer installed.
     */
    public static void cleanUp() {
        File file = getFile("history2");
        // Keeps the order and any repeats of the surviving entries, and writes the file back even
        // when nothing was removed.
        List<ListEntry> history = readList(file);
        List<ListEntry> installed = new ArrayList<>();
        for (ListEntry entry : history)
            if (isInstalled(entry.getName()))
                installed.add(entry);
        writeList(installed, file);
    }

    /**
     * The grid of the drawer (interactive) or of a design-kit preview: the installed apps minus
     * the hidden ones, icons from the icon cache where present, label style from the settings.
     * With app suggestions on, the drawer's first row holds the recent apps (type 1), each once:
     * the history may list an app more than once.
     */
    public static AppListAdapter createAdapter(Context context, boolean interactive, boolean preview) {
        // Read once per call, so the adapter reflects the files as they are when it is built.
        List<String> hidden = toList(getStoredValue("hidden"));
        IconCache cache = getIconCache();
        List<AppInfo> apps = new ArrayList<>();
        if (!preview && Prefs.getBoolean(PrefKeys.appSuggestionsKey, false)) {
            // Example with five columns: a history of clock, beta, clock with beta hidden dedupes
            // to clock, beta; clock is added and beta is skipped, giving one recent ahead of the
            // full list.
            for (String packageName : toList(dedupe(getStoredValue("history2")))) {
                // The loop runs through the whole history but adds only while the first row has
                // room.
                if (apps.size() < getColumnCount() && isInstalled(packageName) && !hidden.contains(packageName))
                    apps.add(new AppInfo(packageName, 1));
            }
        }
        for (ListEntry entry : getAppList()) {
            String packageName = entry.getName();
            if (hidden.contains(packageName))
                continue;
            // Apps without a cached bitmap get the constructor that takes no icon.
            if (cache.hasBitmap(packageName))
                apps.add(new AppInfo(packageName, entry.getDescription(),
                        new BitmapDrawable(context.getResources(), cache.getBitmap(packageName))));
            else
                apps.add(new AppInfo(packageName, entry.getDescription()));
        }
        // The label settings are read at this moment, so a later change needs a new adapter; the
        // defaults apply wherever a setting was never stored.
        return new AppListAdapter(context, apps, interactive,
                Prefs.getBoolean(PrefKeys.hideLabelKey, false),
                Prefs.getString(PrefKeys.labelFontKey, "fonts/Condensed.ttf"),
                Prefs.getString(PrefKeys.labelSizeKey, "12"),
                Prefs.getString(PrefKeys.labelColorKey, "Grey"),
                Prefs.getBoolean(PrefKeys.showLabelShadowKey, false));
    }

    /**
     * The chosen icon pack, or null for the default icons ("com.android.systemui").
     */
    public static IconHelpers.IconPack getIconPack() {
        String packageName = Prefs.getString(PrefKeys.iconPackPackageKey, "com.android.systemui");
        // The pack is looked up in IconHelpers' shared cache, without forcing a new search.
        return new IconHelpers(App.getAppContext()).getIconPacks(false).get(packageName);
    }

    public static IconCache getIconCache() {
        Object cache = readObject(getFile("iconcache"));
        // A missing or unreadable file gives a new empty cache, which is not written until
        // saveIconCache is called.
        return cache instanceof IconCache ? (IconCache) cache : new IconCache();
    }

    public static void saveIconCache(IconCache cache) {
        writeObject(cache, getFile("iconcache"));
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned as it is, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, still get a 1x1
        // bitmap, since createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales an icon to the grid's icon size, three fifths of a column's width.
     */
    public static Drawable processIcon(Drawable icon) {
        // Integer steps run in this order: a screen 1080 pixels wide with 5 columns gives 1080 / 5
        // = 216, then 216 * 3 = 648, then 648 / 5 = 129 pixels; max keeps the size at least 1.
        int size = Math.max(1, App.getAppContext().getResources().getDisplayMetrics().widthPixels
                / getColumnCount() * 3 / 5);
        return new BitmapDrawable(App.getAppContext().getResources(),
                Bitmap.createScaledBitmap(toBitmap(icon), size, size, true));
    }

    /**
     * Asks MonitoringService for the background refresh; busy stays set until it has run.
     */
    public static void reloadApps(Context context, boolean resetIconCache) {
        startMonitoring(context, new Intent().putExtra("resetIconCache", resetIconCache));
    }

    /**
     * Records the launch first in the history, through MonitoringService.
     */
    public static void setAppLaunched(String packageName, boolean resetIconCache) {
        startMonitoring(null, new Intent().putExtra("packageName", packageName)
                .putExtra("resetIconCache", resetIconCache));
    }

    private static void startMonitoring(Context context, Intent work) {
        // Set before the work is queued, so any check made right after the call already sees the
        // refresh as pending.
        MonitoringService.busy = true;
        // setAppLaunched passes no context, so the application context stands in for it.
        JobIntentService.enqueueWork(context != null ? context : App.getAppContext(),
                MonitoringService.class, MONITORING_JOB_ID, work);
    }

    /**
     * A short search result is padded to one full row of the grid.
     */
    public static int getMinAppCount() {
        return getColumnCount();
    }

    public static int getColumnCount() {
        // Stored as a string setting, so it is parsed on every call; an unset value gives five
        // columns.
        return Integer.parseInt(Prefs.getString(PrefKeys.appsInARowKey, "5"));
    }

    public static int getDpi() {
        return App.getAppContext().getResources().getDisplayMetrics().densityDpi;
    }

    // Purchases

    public static c_2 createBillingProcessor() {
        return new c_2(App.getAppContext());
    }

    public static boolean isPurchased(String productId) {
        return createBillingProcessor().b(productId);
    }

    public static void purchase(c_2 billingProcessor, Activity activity) {
        billingProcessor.a(activity, "designkit");
    }

    // Analytics

    public static Tracker getTracker(Application application) {
        return ((App) application).getTracker();
    }

    public static void trackScreen(Application application, String screenName) {
        // Screen views are sent as a raw hit map, with the hit type and the screen name under
        // their protocol keys, rather than through a builder.
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        getTracker(application).send(hit);
    }

    public static void logEvent(String name) {
        // Needs App.getAppContext to be the App instance, since getTracker casts it to App.
        getTracker((Application) App.getAppContext()).send(new HitBuilders.EventBuilder().setCategory("Event").setAction(name).build());
    }

    /**
     * Sends the counter's current value, as stored in Prefs under the same name.
     */
    public static void logCounter(String name) {
        getTracker((Application) App.getAppContext())
                .send(new HitBuilders.EventBuilder().setCategory("Counter").setAction(name).setValue(Prefs.getInt(name, 0)).build());
    }

    // Device checks

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        try {
            // Only the system flag counts; a package that is not found is reported as not a system
            // app.
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(String packageName) {
        try {
            App.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        // Comparing from the literal's side makes a null installer, as for apps installed by other
        // means, give false.
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * True when a superuser shell is granted: "su -c id" answers with uid 0.
     */
    public static boolean isRooted(Context context) {
        try {
            Process su = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
            String answer = new BufferedReader(new InputStreamReader(su.getInputStream())).readLine();
            // The first output line is read before waiting, and all three must hold: exit code 0,
            // some output, and uid=0 in it; a missing su binary throws and so gives false.
            return su.waitFor() == 0 && answer != null && answer.contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A store build is never debuggable, so a debuggable install has been tampered with.
     */
    public static boolean isMalign(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isSearchShown(EditText searchBar) {
        return searchBar.getVisibility() == View.VISIBLE;
    }

    // Look

    public static int getAccentColor() {
        return ContextCompat.getColor(App.getAppContext(), R.color.colorAccent);
    }

    /**
     * The icon's centre colour, or the dark accent where that is transparent or too light for
     * white text.
     */
    public static int getColorForIcon(int iconResId) {
        Bitmap icon = toBitmap(ContextCompat.getDrawable(App.getAppContext(), iconResId));
        int color = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (Color.alpha(color) < 128 || (hsv[2] > 0.9f && hsv[1] < 0.2f))
            return ContextCompat.getColor(App.getAppContext(), R.color.colorAccentDark);
        // Any alpha from 128 up is raised to full, so a centre pixel of 0xC0336699 gives
        // 0xFF336699.
        return color | 0xFF000000;
    }

    /**
     * The drawer's navigation bar takes the drawer's background colour.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.drawerBackground));
    }

    /**
     * Lets a long message wrap instead of being cut after two lines.
     */
    public static Snackbar showSnackbar(Snackbar snackbar) {
        TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        text.setMaxLines(4);
        // Returned as given so the caller can chain show().
        return snackbar;
    }

    public static int getCurrentIcon() {
        // The stored value is a drawable resource ID; with none stored, a1 is used.
        return Prefs.getInt(PrefKeys.adiKey, R.drawable.a1);
    }

    /**
     * Asks the launcher to pin the "App Drawer" button, with the chosen icon, opening
     * FakeActivity.
     */
    public static void refreshLauncherIcon(Context context) {
        Intent intent = new Intent(context, FakeActivity.class).setAction(Intent.ACTION_CREATE_SHORTCUT);
        // Android 8.0 and later take pinning through ShortcutManager; older launchers are asked
        // with the legacy install broadcast, which carries the same intent, name and icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app's name string serves as the shortcut ID, so every request is for the same
            // shortcut.
            ShortcutInfo info = new ShortcutInfo.Builder(context, context.getString(R.string.app_name))
                    .setShortLabel("App Drawer").setLongLabel("App Drawer")
                    .setIcon(Icon.createWithResource(context, getCurrentIcon()))
                    .setIntent(intent).build();
            context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
        } else {
            context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, "App Drawer")
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, getCurrentIcon())));
        }
    }

    /**
     * Preference keys are stored as they are named.
     */
    public static String resolveKey(String key) {
        return key;
    }
}
