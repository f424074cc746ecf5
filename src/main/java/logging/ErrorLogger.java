/*
 * Writes a caught error as a warning with its class name, message and stack trace; a null
 * throwable is ignored.
 */
package logging;

import android.util.Log;

/**
 * Writes caught errors of the analytics pipeline to the log; they never reach the caller.
 */
public class ErrorLogger {
    private static final String TAG = "LearningsAnalyze";

    private ErrorLogger() {
    }

    public static void logException(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, throwable.getClass().getName() + ": " + throwable.getMessage(), throwable);
        }
    }
}
