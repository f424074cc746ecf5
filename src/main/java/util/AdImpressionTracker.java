/*
 * start registers, at most once per process, an impression listener that keeps a running float
 * total as text in a preferences file: every impression whose extras hold ad_value reads the
 * total, adds the value and writes it back.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import event.AdEventDispatcher;

/**
 * Adds the value of every paid impression to the install's lifetime ad value (USD), kept in
 * "grt_sdk_sp_file" under "sp_key_ltv", where the networks' first-party data reads it.
 */
public final class AdImpressionTracker {
    private static boolean started;

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("grt_sdk_sp_file", Context.MODE_PRIVATE);
        AdEventDispatcher.getInstance().addListener(new AdEventDispatcher.Listener() {
            @Override
            public void onImpression(String adUnitId, Bundle extras) {
                if (extras == null || !extras.containsKey("ad_value")) {
                    return;
                }
                // The read-add-write holds the class lock, so two impressions on different threads
                // cannot both add to the same old total.
                synchronized (AdImpressionTracker.class) {
                    float ltv = 0f;
                    try {
                        // A missing entry reads as "0" and unparsable text restarts the total from
                        // 0; for example, "1.25" plus an ad_value of 0.5 stores "1.75".
                        ltv = Float.parseFloat(prefs.getString("sp_key_ltv", "0"));
                    } catch (NumberFormatException ignored) {
                    }
                    ltv += (float) extras.getDouble("ad_value");
                    prefs.edit().putString("sp_key_ltv", String.valueOf(ltv)).apply();
                }
            }

            @Override
            public void onLoaded(String adUnitId) {
            }
        });
    }
}
