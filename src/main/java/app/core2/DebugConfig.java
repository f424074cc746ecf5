/*
 * Debug switches: isDebugEnabled returns true regardless of setDebugEnabled, while the pixel debug
 * info flag is stored in preferences and defaults to true when unset.
 */
package app.core2;

import com.minovex.sandbox.utils.base.PreferenceUtils;

public class DebugConfig {

    public static boolean isDebugEnabled() {
        return true;
    }

    public static void setDebugEnabled(boolean debug) {
        // no-op
    }

    public static void logDebugMessage(String message) {
        // no-op
    }

    public static boolean isPixelDebugInfo() {
        return PreferenceUtils.getBoolean2("pixel_debug_info", true);
    }

    public static void setPixelDebugInfo(boolean value) {
        PreferenceUtils.putBoolean2("pixel_debug_info", value);
    }
}
