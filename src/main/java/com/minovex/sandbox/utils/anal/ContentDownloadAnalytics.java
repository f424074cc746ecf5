/*
 * Reports content-download measurements under one "apm_content_download" event. The action string
 * separates the first download from later ones, and the number is sent as a decimal string.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class ContentDownloadAnalytics {

    /**
     * frameCount is converted with String.valueOf, so 120 is sent as "120".
     */
    public static void logFirstDownload(long frameCount) {
        String eventId = "apm_content_download";
        String content = "apm_download_first";
        EventLogger.logEventWithParams(eventId, content, String.valueOf(frameCount));
    }

    public static void logOtherDownload(long time) {
        String eventId = "apm_content_download";
        String content = "apm_download_other";
        EventLogger.logEventWithParams(eventId, content, String.valueOf(time));
    }
}
