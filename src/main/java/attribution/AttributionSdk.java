/*
 * Static holder for the attribution config and the install's ids, with every method synchronized
 * on the class. init stores the config, creates the user id if it is missing and persists any LUID
 * set earlier. getUserId and getChannel return null until init has run, while getUuid works with
 * any context passed in.
 */
package attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Random;
import java.util.UUID;

/**
 * Install attribution: gives this install its ids and channel. The ids are made on first use and
 * kept in the "attribution_sdk" preferences, so they stay the same until the app's data is
 * cleared.
 */
public class AttributionSdk {
    private static final String PREF_NAME = "attribution_sdk";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_LUID = "luid";

    private static AttributionConfig config;
    private static String luid;

    /**
     * A LUID set before init is stored here.
     */
    public static synchronized void init(AttributionConfig attributionConfig) {
        config = attributionConfig;
        // Called for its side effect: the user id exists in the preferences from init on.
        getUserId();
        if (luid != null) {
            prefs(config.context).edit().putString(KEY_LUID, luid).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The attribution user id, "<first launch millis>-<random number>"; null before init.
     */
    @Nullable
    public static synchronized String getUserId() {
        if (config == null) {
            return null;
        }
        SharedPreferences prefs = prefs(config.context);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id, so later calls in this process read the same value.
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        return id;
    }

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            // A random UUID string, independent of init and of the user id.
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static synchronized void setLuid(String newLuid) {
        // Null or empty values are ignored, so a stored LUID is never cleared through this method.
        if (TextUtils.isEmpty(newLuid)) {
            return;
        }
        luid = newLuid;
        // Before init only the static field is set, and init persists it later.
        if (config != null) {
            prefs(config.context).edit().putString(KEY_LUID, luid).apply();
        }
    }

    /**
     * The package of the store that installed the app, or "organic" when none is known (for
     * example an install from a file); null before init.
     */
    @Nullable
    public static synchronized String getChannel() {
        if (config == null) {
            return null;
        }
        String installer = null;
        // Any exception while looking up the installer is treated as no installer.
        try {
            installer = config.context.getPackageManager()
                    .getInstallerPackageName(config.context.getPackageName());
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(installer) ? "organic" : installer;
    }
}
