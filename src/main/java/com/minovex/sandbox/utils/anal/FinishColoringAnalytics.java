/*
 * Reports finish-coloring screen events under "scr_finish_coloring", with one EventLogger call per
 * method and no shared state. Download and share clicks each have a plain form that sends a fixed
 * word, plus picture and video forms whose parameter comes from withSuffix. All variants of a
 * click share one action, "clk_download" or "clk_share", and are told apart only by the parameter.
 */
package com.minovex.sandbox.utils.anal;

import androidx.annotation.Nullable;

import app.core2.EventLogger;

public class FinishColoringAnalytics {
    public static void logClickBack() {
        EventLogger.logEvent("scr_finish_coloring", "clk_back");
    }

    public static void logClickContinue() {
        EventLogger.logEvent("scr_finish_coloring", "clk_continue");
    }

    /**
     * The parameter is the literal "download", which keeps this plain click apart from the
     * "picture" and "video" values sent by the other clk_download methods.
     */
    public static void logClickDownload() {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_download", "download");
    }

    public static void logClickDownloadPicture(@Nullable String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_download", withSuffix(picId, "picture"));
    }

    public static void logClickDownloadVideo(@Nullable String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_download", withSuffix(picId, "video"));
    }

    public static void logClickFilter() {
        EventLogger.logEvent("scr_finish_coloring", "clk_filter");
    }

    public static void logClickPic(String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_pic", picId);
    }

    public static void logClickShare() {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_share", "share");
    }

    public static void logClickSharePicture(@Nullable String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_share", withSuffix(picId, "picture"));
    }

    public static void logClickShareVideo(@Nullable String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "clk_share", withSuffix(picId, "video"));
    }

    public static void logClickSkip() {
        EventLogger.logEvent("scr_finish_coloring", "clk_skip");
    }

    public static void logShow(String picId) {
        EventLogger.logEventWithParams("scr_finish_coloring", "show", picId);
    }

    /**
     * Builds the type-prefixed parameter: picId "42" with type "video" gives "video_42", while a
     * null picId gives just "video", so a call without a picture id still records the type.
     */
    private static String withSuffix(String picId, String type) {
        if (picId == null) {
            return type;
        }
        return type + "_" + picId;
    }
}
