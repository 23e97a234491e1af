/*
 * Static wrappers around one private SharedPreferences file; init must run before any read or
 * write, or the null prefs field throws. Each write uses apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.cydelor.pixelart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file, set up by PixelApplication.
 */
public class PrefsUtil {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("pixel_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Each put makes its own editor, so several values are never written as one batch.
     */
    public static void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
