/*
 * Logs the two month events under the screen name prefixed by "scr_", passing the screen again as
 * the parameter. For example, "gallery" logs "scr_gallery" with "month_finish".
 */
package app.analytics;

import app.core2.EventLogger;

/**
 * Events of a month of daily pictures: every picture of the month finished, and the finished month
 * scrolled into view. The argument names the screen the event belongs to.
 */
public class EventReporter {
    public static void reportMonthFinished(String screen) {
        EventLogger.logEventWithParams("scr_" + screen, "month_finish", screen);
    }

    public static void reportMonthShown(String screen) {
        EventLogger.logEventWithParams("scr_" + screen, "month_show", screen);
    }
}
