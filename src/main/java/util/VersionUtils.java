/*
 * parseVersion turns a dotted string into an int array, a private compare walks two arrays and
 * pads the shorter with zeros, and isInRange uses compare to check a parsed version against
 * optional bounds.
 */
package util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Dotted version strings such as "3.44.0", compared part by part as numbers; missing parts count
 * as 0, so "3.44" equals "3.44.0".
 */
public class VersionUtils {

    /**
     * Returns null for an empty string or any part that is not a number.
     */
    @Nullable
    public static int[] parseVersion(@Nullable String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // The string and each part are trimmed; split drops trailing empty parts, so "3.44." reads
        // as [3, 44], while "3..1" fails on its empty middle part.
        String[] parts = version.trim().split("\\.");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    private static int compare(int[] a, int[] b) {
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                // The first differing part decides, compared as numbers: 3.9 is below 3.10.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Both bounds are inclusive. An empty or unparsable bound leaves that side open.
     */
    public static boolean isInRange(int[] version, @Nullable String min, @Nullable String max) {
        // version must not be null. Example: [3, 44] with min "3.40" and max "3.44.0" is in range
        // because it equals max.
        int[] lo = parseVersion(min);
        if (lo != null && compare(version, lo) < 0) {
            return false;
        }
        int[] hi = parseVersion(max);
        return hi == null || compare(version, hi) <= 0;
    }
}
