/*
 * Formats dates and compares days in the device's current time zone; every day comparison goes
 * through startOfDay, which moves a time back to local midnight.
 */
package dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date strings and day arithmetic in the device's time zone.
 */
public final class DateUtils2 {

    /** Day keys such as "20201217". */
    public static final String DAY_PATTERN = "yyyyMMdd";

    /** Second form tried for dates that do not parse with DAY_PATTERN, such as "2020-12-17". */
    public static final String DAY_PATTERN_ALT = "yyyy-MM-dd";

    private DateUtils2() {
    }

    public static String format(Date date, String pattern) {
        // SimpleDateFormat is not thread-safe, so each call makes its own; Locale.US keeps the
        // digits ASCII whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Today formatted with the pattern. */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    /** Today as a DAY_PATTERN key. */
    public static String getTodayString() {
        return format(DAY_PATTERN);
    }

    public static String getToday() {
        return getTodayString();
    }

    /** Whether two times, both in seconds, fall on the same calendar day. */
    public static boolean isSameDay(long seconds1, long seconds2) {
        // Both times are moved to local midnight, so 23:59 and 00:01 of the next day count as
        // different days.
        return startOfDay(seconds1 * 1000) == startOfDay(seconds2 * 1000);
    }

    /** Calendar days from the day of timeMillis to today; 0 on the same day. */
    public static int daysSince(long timeMillis) {
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes: a 23-hour gap
        // divides to about 0.96 and rounds to 1. A time in the future gives a negative count.
        return (int) Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(timeMillis)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** A duration in milliseconds as "HH:mm:ss"; negative durations show as 00:00:00. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Example: 3725000 ms is 3725 s, shown as 01:02:05; hours are not capped, so 100 hours
        // shows as 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
