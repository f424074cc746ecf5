package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton. Each SharedPreferences file is opened once per name and then reused from
 * the cache.
 */
public class PrefsHelper {
    /**
     * Cache for simultaneous use SharedPreferences for multiple tables
     */
    Map<String, SharedPreferences> cache = new HashMap<>();

    private PrefsHelper() {
    }

    /**
     * The holder class delays creating the instance until the first call, and JVM class
     * initialization makes that thread-safe.
     */
    public static PrefsHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Retrieve boolean value
     *
     * @param context      context.
     * @param prefsName    file name of SharedPreferences.
     * @param key          the name of the preference to retrieve.
     * @param defaultValue value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.  Throws ClassCastException if there is a preference with this name that is not of type boolean.
     */
    public boolean getBoolean3(Context context, String prefsName, String key, boolean defaultValue) {
        // A null context returns the default without reaching getPrefs, so an empty prefsName does
        // not throw here.
        if (context == null) {
            return defaultValue;

        } else {
            return getPrefs(context, prefsName).getBoolean(key, defaultValue);
        }
    }

    /**
     * Set boolean value
     *
     * @param context context.
     * @param key     the name of the preference to store.
     * @param value   the new value for the preference.
     */
    public void putBoolean3(Context context, String prefsName, String key, boolean value) {
        // A null context drops the write silently. Every put method behaves the same way.
        if (context == null)
            return;

        // apply() updates memory at once and writes the file in the background, so a crash right
        // after may lose the value.
        getPrefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    /**
     * Retrieve long value
     *
     * @param context      context.
     * @param prefsName    file name of SharedPreferences.
     * @param key          the name of the preference to retrieve.
     * @param defaultValue value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.  Throws ClassCastException if there is a preference with this name that is not of type long.
     */
    public long getLong3(Context context, String prefsName, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;

        } else {
            return getPrefs(context, prefsName).getLong(key, defaultValue);
        }
    }

    /**
     * Set long value
     *
     * @param context context.
     * @param key     the name of the preference to store.
     * @param value   the new value for the preference.
     */
    public void putLong3(Context context, String prefsName, String key, long value) {
        if (context == null)
            return;

        getPrefs(context, prefsName).edit().putLong(key, value).apply();
    }

    /**
     * Retrieve String value
     *
     * @param context      context.
     * @param prefsName    file name of SharedPreferences.
     * @param key          the name of the preference to retrieve.
     * @param defaultValue value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.  Throws ClassCastException if there is a preference with this name that is not of type String.
     */
    public String getString3(Context context, String prefsName, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;

        } else {
            return getPrefs(context, prefsName).getString(key, defaultValue);
        }
    }

    /**
     * Set String value
     *
     * @param context context.
     * @param key     the name of the preference to store.
     * @param value   the new value for the preference.
     */
    public void putString3(Context context, String prefsName, String key, String value) {
        if (context == null)
            return;

        // Storing a null String removes the key, so a later getString3 returns its default.
        getPrefs(context, prefsName).edit().putString(key, value).apply();
    }

    /**
     * @param context   context.
     * @param prefsName file name of SharedPreferences.
     */
    private SharedPreferences getPrefs(Context context, String prefsName) {
        // A null or empty name throws IllegalArgumentException, and the public methods do not
        // catch it.
        if (TextUtils.isEmpty(prefsName))
            throw new IllegalArgumentException("Empty name for SharedPreferences");

        // The cache is keyed by name only. The context passed on first use opens the file, and
        // later contexts are ignored.
        if (cache.containsKey(prefsName)) {
            return cache.get(prefsName);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cache.put(prefsName, prefs);
            return prefs;
        }
    }

    private static class InstanceHolder {
        private static final PrefsHelper instance = new PrefsHelper();
    }
}
