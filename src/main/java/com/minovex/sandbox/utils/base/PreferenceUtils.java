/*
 * Every method opens the file again through prefs(), which reads App.application on each call, so
 * the application must be set before the first read or write. No state is cached in this class.
 */
package com.minovex.sandbox.utils.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.sandbox.App;

/**
 * The app's main key-value store: one SharedPreferences file, opened from App.application. The
 * plain and the "2" methods read and write the same file, so a key stored by one is seen by the
 * other. Writes use apply().
 */
public class PreferenceUtils {
    private static SharedPreferences prefs() {
        // The framework keeps one instance per file name, so this lookup is cheap.
        Context context = App.application;
        // Package name plus "_preferences" is the name the default preferences of
        // PreferenceManager use, so settings written through that API land in this same file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public static boolean contains2(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean2(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a put sees the new value before it reaches disk.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with another type, such as an int read as a long, throws
     * ClassCastException rather than returning the default.
     */
    public static int getInt2(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt2(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong2(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong2(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Returns null when the key is not stored.
     */
    public static String getString2(String key) {
        return prefs().getString(key, null);
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A null value removes the key, after which getString2 returns null again.
     */
    public static void putString2(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt2(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        putInt2(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong2(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        putLong2(key, value);
    }

    public static void putString(String key, String value) {
        putString2(key, value);
    }
}
