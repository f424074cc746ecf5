/*
 * Static wrappers over android.util.Log that read DebugFlags.isDebug on every call; log and info
 * both write at INFO level and differ only in name, while debug writes at DEBUG.
 */
package util;

import android.util.Log;

import adcore.DebugFlags;

/**
 * Logcat output of the ad SDK, on only when the SDK runs in debug or test mode; errors are
 * always written.
 */
public final class AdLog {

    public static boolean isEnabled() {
        return DebugFlags.isDebug();
    }

    public static void log(String tag, String message) {
        if (isEnabled()) {
            // String.valueOf logs a null message as the text "null" rather than passing null to
            // Log.
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        if (isEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
