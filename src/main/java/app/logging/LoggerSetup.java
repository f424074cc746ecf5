package app.logging;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;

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

    final FilePrinter config = new FilePrinter.Builder(new File(filePath, "log").toString())
                    .cleanStrategy(new NeverCleanStrategy())
            .flattener(new TimeFormatter())
            .build();

        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).nb().build(), config, new AndroidPrinter());
        // Set only after XLog.init returns, so the flag stays false if that call throws.
        initialized = true;
    }

    /**
     * Formats a log line as "HH:mm:ss|level|message".
     */
    private static class TimeFormatter implements Flattener2 {
        /**
         * Both fields are reused on every call, and SimpleDateFormat keeps mutable state, so flatten()
         * must not run on two threads at once.
         */
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        final Date date = new Date();

        @Override
        public CharSequence flatten(final long timeMillis, final int level, final String tag, final String msg) {
            date.setTime(timeMillis);
            return timeFormat.format(date) + "|"
                    + LogLevel.getShortLevelName(level) + "|" + msg;
        }
    }

}
