/*
 * Each factory call wraps a fresh SharedPreferences handle in a new PrefsStore. Reads and writes
 * go straight through, and putString returns this so writes can be chained.
 */
package adcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper over SharedPreferences for the ad SDK: get(context) is the app's default file,
 * where networks read shared keys such as the IAB privacy string. putString stores at once.
 */
public final class PrefsStore {
    private final SharedPreferences preferences;

    private PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefsStore get(Context context) {
        // The same default file every other PreferenceManager caller in the app uses.
        return new PrefsStore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static PrefsStore get(Context context, String fileName) {
        // MODE_PRIVATE limits the named file to this app.
        return new PrefsStore(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public static PrefsStore edit(Context context) {
        // edit is only another name for get(context); it opens no editor.
        return get(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public PrefsStore putString(String key, String value) {
        // apply updates memory at once and disk in the background, so a following getString
        // already sees the value.
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public SharedPreferences preferences() {
        return preferences;
    }
}
