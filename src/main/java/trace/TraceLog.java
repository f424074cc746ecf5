/*
 * Builds the log text only after Log.isLoggable allows DEBUG for the tag; a logged line reads like
 * "load [main]".
 */
package trace;

import android.util.Log;

/**
 * Marks the start of a named step in the debug log, with the thread it runs on.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";

    public static void begin(String section) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, section + " [" + Thread.currentThread().getName() + "]");
        }
    }
}
