/*
 * Formats a message and writes it to logcat at debug level under one fixed tag.
 */
package app.log;

import android.util.Log;

/**
 * Debug logging with String.format arguments.
 */
public class LogUtils {
    private static final String TAG = "Sandbox";

    public static void log(String format, Object... args) {
        String message;
        try {
            // With no arguments the format is logged as it is; a bad format falls back to the raw
            // string.
            message = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            message = format;
        }
        Log.d(TAG, message);
    }
}
