// Stand-in for Firebase Remote Config: defaults from XML, fetch and activate from a local stand-in server.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Application app;
    private final Map<String, String> server = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    /** One instance per application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    /** Test hook: sets what the stand-in server hands out on later fetches. The app never calls it. */
    public static void setServerValues(Map<String, String> values) {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config) {
            config.server.clear();
            if (values != null) config.server.putAll(values);
        }
    }

    /** Replaces the defaults with the {@code <entry><key/><value/></entry>} pairs of the XML resource. */
    public synchronized void setDefaults(int xmlResId) {
        defaults.clear();
        XmlResourceParser parser = app.getResources().getXml(xmlResId);
        try {
            String key = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("key".equals(parser.getName())) key = parser.nextText().trim();
                else if ("value".equals(parser.getName()) && key != null) defaults.put(key, parser.nextText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults XML " + xmlResId, e);
        } finally {
            parser.close();
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * The fetch here copies the values set by the test hook at once, ignoring any cache expiry,
     * and returns a task that has already completed; the library fetches over the network, so its
     * task completes later.
     */
    public synchronized Task<Void> fetch() {
        fetched.clear();
        fetched.putAll(server);
        Log.d("RemoteConfig", "fetched " + fetched.size() + " values" + (settings.developerMode ? " (developer mode)" : ""));
        return Tasks.forResult(null);
    }

    /** Makes the last fetch active; false when it brought nothing or was already activated. */
    public synchronized boolean activateFetched() {
        if (fetched.isEmpty()) return false;
        active.clear();
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    private String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    public synchronized boolean getBoolean(String key) {
        String v = value(key);
        // Only the text "true", in any case, reads as true in this stub; the library also takes
        // values such as "1", "yes" or "on" as true, so those read false here.
        return v != null && Boolean.parseBoolean(v.trim());
    }

    public synchronized String getString(String key) {
        String v = value(key);
        return v != null ? v : "";
    }

    public synchronized long getLong(String key) {
        String v = value(key);
        try {
            return v != null ? Long.parseLong(v.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
