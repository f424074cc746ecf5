/*
 * Logs theme screen events keyed by pack id, items gained from a theme, and events of the element
 * choose dialog. The three get methods log a count under act_gethint, act_getbucket or act_getbomb
 * with the action theme. ItemUseAnalytics.recordGet emits the same event names, so only the action
 * tells the two sources apart.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class ThemeAnalytics {
    public static void showTheme(String packId, String showFrom) {
        // Logs two separate events per call: the first carries the pack id and the second carries
        // where the theme was opened from.
        EventLogger.logEventWithParams("scr_theme", "show", packId);
        EventLogger.logEventWithParams("scr_theme", "show_from", showFrom);
    }

    public static void hintThemeGet(int hintCount) {
        // A count of 3 logs act_gethint, theme, 3.
        EventLogger.logEventWithParams("act_gethint", "theme", String.valueOf(hintCount));
    }

    public static void bucketThemeGet(int bucketCount) {
        EventLogger.logEventWithParams("act_getbucket", "theme", String.valueOf(bucketCount));
    }

    public static void bombThemeGet(int bombCount) {
        EventLogger.logEventWithParams("act_getbomb", "theme", String.valueOf(bombCount));
    }

    public static void finish(String packId) {
        EventLogger.logEventWithParams("scr_theme", "finish", packId);
    }

    public static void clickBack(String packId) {
        EventLogger.logEventWithParams("scr_theme", "clk_back", packId);
    }

    public static void clickDownload(String packId) {
        EventLogger.logEventWithParams("scr_theme", "clk_download", packId);
    }

    public static void clickShare(String packId) {
        EventLogger.logEventWithParams("scr_theme", "clk_share", packId);
    }

    public static void clickPic(String packId) {
        EventLogger.logEventWithParams("scr_theme", "clk_pic", packId);
    }

    public static void showChooseDialog(String packId) {
        // Choose dialog events use their own dlg_element_choose key but are still labeled with the
        // pack id.
        EventLogger.logEventWithParams("dlg_element_choose", "show", packId);
    }

    public static void closeChooseDialog(String packId) {
        EventLogger.logEventWithParams("dlg_element_choose", "close", packId);
    }

    public static void clickColorChoose(String packId) {
        EventLogger.logEventWithParams("dlg_element_choose", "clk_color", packId);
    }
}
