/*
 * Logs events for the daily pictures screen, scr_daily, and its badge screen, scr_daily_badge.
 * ThreeTenBP months and dates are sent through toString, which gives ISO forms such as yyyy-MM for
 * a YearMonth and yyyy-MM-dd for a LocalDate.
 */
package com.minovex.sandbox.utils.anal;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import app.core2.EventLogger;

public class DailyAnalytics {
    public static void clickPic(boolean recentDate) {
        // true logs today and false logs history.
        EventLogger.logEventWithParams("scr_daily", "clk_pic", recentDate ? "today" : "history");
    }

    public static void show() {
        EventLogger.logEvent("scr_daily", "show");
    }

    public static void finish(YearMonth yearMonth) {
        // A null yearMonth throws NullPointerException from toString, as do the other date and
        // month methods here.
        EventLogger.logEventWithParams("scr_daily", "finish", yearMonth.toString());
    }

    public static void slide(YearMonth yearMonth) {
        EventLogger.logEventWithParams("scr_daily", "slide", yearMonth.toString());
    }

    public static void clickColor(LocalDate dt) {
        EventLogger.logEventWithParams("scr_daily", "clk_color", dt.toString());
    }

    public static void clickSeeAll() {
        EventLogger.logEvent("scr_daily", "clk_seeall");
    }

    public static void clickMonthMore() {
        EventLogger.logEvent("scr_daily", "clk_month_more");
    }

    public static void clickFinishedDate(LocalDate dt) {
        EventLogger.logEventWithParams("scr_daily", "clk_finished_date", dt.toString());
    }

    public static void clickUnfinishedDate(LocalDate dt) {
        EventLogger.logEventWithParams("scr_daily", "clk_unfinished_date", dt.toString());
    }

    public static void clickMonthChoose(String monthString) {
        // Unlike the other methods, the month arrives as a ready-made string and is logged
        // unchanged.
        EventLogger.logEventWithParams("scr_daily", "clk_month_choose", monthString);
    }

    public static void clickFinishedBadge(YearMonth yearMonth) {
        // Badge clicks are split by finished state into two action names, and each is labeled with
        // the month.
        EventLogger.logEventWithParams("scr_daily_badge", "clk_finished_badge", yearMonth.toString());
    }

    public static void clickUnfinishedBadge(YearMonth yearMonth) {
        EventLogger.logEventWithParams("scr_daily_badge", "clk_unfinished_badge", yearMonth.toString());
    }

    public static void showBadge() {
        EventLogger.logEvent("scr_daily_badge", "show");
    }
}
