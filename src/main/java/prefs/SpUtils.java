/*
 * Static getters and setters over one private SharedPreferences file, opened from the application
 * context on every call so any Context can be passed. Writes use apply, so they update memory at
 * once and reach disk in the background. A missing key returns the given default.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the analytics pipeline, kept in their own preferences file.
 */
public class SpUtils {
    private static final String NAME = "learnings_analyze";

    private SpUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
