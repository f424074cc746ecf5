package app.logging;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import y3.d_2;

public class LoggerSetup {
    public static boolean initialized;

    /**
     * Logs go to a "log" folder under the external cache dir. If that dir is missing or not
     * writable, only a console line is printed and initialized stays false.
     */
    public static void initLogger(Context context) {
        final File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.canWrite()) {
            initLoggerAt(context, externalCacheDir.getPath());
        } else {
            System.out.println("[app] initXLogger error!");
        }
    }

public static void initLoggerAt(Context context, String filePath) {
    System.out.println("[app] initXLogger filePath: " + filePath);

    final j4.a_2 config = new j4.a_2.b_2(new File(filePath, "log").toString())
                    .b(new m4.b_2())
            .d(new TimeFormatter())
            .a();

        d_2.a(new y3.a_2.a_3().r(Integer.MIN_VALUE).s().p(), config, new i4.a_2());
        // Set only after d_2.a returns, so the flag stays false if that call throws.
        initialized = true;
    }

    /**
     * Formats a log line as "HH:mm:ss|level|message".
     */
    private static class TimeFormatter implements z3.b_2 {
        /**
         * Both fields are reused on every call, and SimpleDateFormat keeps mutable state, so a()
         * must not run on two threads at once.
         */
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        final Date date = new Date();

        @Override
        public CharSequence a(final long timeMillis, final int level, final String tag, final String msg) {
            date.setTime(timeMillis);
            return timeFormat.format(date) + "|"
                    + y3.b_2.a(level) + "|" + msg;
        }
    }

}
