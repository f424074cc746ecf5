package com.minovex.sandbox.util.common;

import com.minovex.sandbox.utils.base.PreferenceUtils;

/**
 * Older name of the app's key-value store; the same file as PreferenceUtils.
 */
public class PrefsUtil {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean2(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtils.putBoolean2(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceUtils.getInt2(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        PreferenceUtils.putInt2(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return PreferenceUtils.getLong2(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return PreferenceUtils.getStringWithDefault(key, defaultValue);
    }

    public static void putString(String key, String value) {
        PreferenceUtils.putString2(key, value);
    }
}
