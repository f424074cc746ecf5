/*
 * Reads and writes string values in one private preferences file, always through the application
 * context, so any Context passed in reaches the same file.
 */
package com.drarania.abcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The A/B test centre's stored values, in the "abcenter" preferences file.
 */
public class AbCenterSharedUtil {

    private AbCenterSharedUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("abcenter", Context.MODE_PRIVATE);
    }

    /** Null when the key was never written. */
    public static String getStringValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** Written synchronously, so a value is on disk before the next launch reads it. */
    public static void setStringValue(Context context, String key, String value) {
        // commit blocks the calling thread until the write finishes on disk, unlike apply, which
        // returns at once and writes later.
        prefs(context).edit().putString(key, value).commit();
    }
}
