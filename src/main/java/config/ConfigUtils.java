/*
 * Reads a numeric id from the app's manifest meta-data, falling back to 0 on any missing or bad
 * value.
 */
package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values the build puts in the manifest's application meta-data.
 */
public class ConfigUtils {

    /**
     * The "tracking_app_id" meta-data as a number; 0 when it is missing or not a number.
     */
    public static long getTrackingAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return 0L;
            }
            Object value = metaData.get("tracking_app_id");
            // A meta-data value written as digits reaches the bundle as a number and other text as
            // a String, so both forms are handled; a fractional number is truncated by longValue.
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String) {
                // Surrounding spaces are trimmed; text such as "12a" throws NumberFormatException
                // and yields 0.
                return Long.parseLong(((String) value).trim());
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException ignored) {
        }
        return 0L;
    }
}
