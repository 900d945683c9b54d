/*
 * Static shortcuts over one SharedPreferences file named prefs, the same file the preference
 * fragments select, so values set on those screens and through these methods are shared.
 */
package com.ixvono.pixelADI.util;

import android.content.SharedPreferences;

public class Prefs {

    //public static shortcuts for simpler and faster access
    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE. Every call goes through App.getAppContext, so
        // App.onCreate must have run first.
        return App.getAppContext().getSharedPreferences("prefs", 0);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * Reads and then writes in two separate steps; a missing key reads as 0 and is stored as 1.
     */
    public static void incrementInt(String key) {
        int i = getInt(key, 0);
        putInt(key, ++i);
    }

    public static void putLong(String key, long value) {
        // Each put opens a new editor and commits synchronously, writing on the calling thread
        // before returning.
        getEditor().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

}
