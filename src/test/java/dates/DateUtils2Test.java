/*
 * Checks DateUtils2's day arithmetic in Berlin time. isSameDay takes seconds, hence the divisions
 * by 1000, and compares local calendar days. daysSince takes milliseconds and counts midnights
 * passed. formatTime turns milliseconds into HH:mm:ss.
 */
package dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** Days are counted in local calendar days, across a daylight-saving change as well. */
public class DateUtils2Test {

    /**
     * The JVM-wide default zone, saved before the test changes it and restored in tearDown so
     * later tests do not run in Berlin time.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the instants fall on exact minutes; months
        // are zero-based Calendar constants.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void sameDayAndDaysSinceFollowLocalMidnight() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Midnight and 23:59 on the same date are one day; 23:59 and 00:01 two minutes later are
        // two.
        assertTrue(DateUtils2.isSameDay(at(2026, Calendar.MARCH, 28, 0, 0) / 1000, at(2026, Calendar.MARCH, 28, 23, 59) / 1000));
        assertFalse(DateUtils2.isSameDay(at(2026, Calendar.MARCH, 28, 23, 59) / 1000, at(2026, Calendar.MARCH, 29, 0, 1) / 1000));

        assertEquals(0, DateUtils2.daysSince(System.currentTimeMillis()));
        Calendar yesterdayLate = Calendar.getInstance();
        yesterdayLate.add(Calendar.DAY_OF_YEAR, -1);
        yesterdayLate.set(Calendar.HOUR_OF_DAY, 23);
        yesterdayLate.set(Calendar.MINUTE, 59);
        // Yesterday at 23:59 is one day back even if now is just after midnight and only minutes
        // have passed.
        assertEquals(1, DateUtils2.daysSince(yesterdayLate.getTimeInMillis()));
        Calendar daysAgo = Calendar.getInstance();
        // Four hundred days back spans daylight-saving switches, so some days are 23 or 25 hours
        // long. A plain division of elapsed time by 24 hours can then be off by one.
        daysAgo.add(Calendar.DAY_OF_YEAR, -400);
        assertEquals(400, DateUtils2.daysSince(daysAgo.getTimeInMillis()));

        // 3,665,000 ms is 3665 s, that is 1 h 1 min 5 s, giving "01:01:05"; a negative input shows
        // as all zeros.
        assertEquals("01:01:05", DateUtils2.formatTime(3_665_000));
        assertEquals("00:00:00", DateUtils2.formatTime(-5));
    }
}
