/*
 * Static holder of one TrackingConfig plus a string map persisted in a preferences file: init
 * stores the config, reportAttribution merges entries into the file and getAttribution reads the
 * whole file back. All three are synchronized on the class, and the two reporting calls depend on
 * init having run first.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tracking set-up and the install attribution it was told about. The attribution is
 * stored in the "tracking_reporter" preferences, so it is still known after a restart.
 */
public class TrackingReporter {
    private static final String TAG = "TrackingReporter";
    private static final String PREF_NAME = "tracking_reporter";
    private static TrackingConfig config;

    public static synchronized void init(TrackingConfig trackingConfig) {
        config = trackingConfig;
    }

    /**
     * Does nothing before init. Null keys and values are skipped.
     */
    public static synchronized void reportAttribution(Map<String, String> data) {
        if (config == null || data == null) {
            return;
        }
        // Entries merge: stored keys that are absent from data stay, and a repeated key is
        // overwritten.
        SharedPreferences.Editor editor =
                config.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                editor.putString(e.getKey(), e.getValue());
            }
        }
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new values for getAttribution.
        editor.apply();
        if (config.logEnabled) {
            Log.d(TAG, "attribution " + data);
        }
    }

    public static synchronized Map<String, String> getAttribution() {
        if (config == null) {
            // Before init this is an immutable empty map; afterwards each call returns a new
            // mutable copy.
            return Collections.emptyMap();
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> e : config.context
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            result.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return result;
    }
}
