/*
 * Logs the show, picture click and close of the unfinished guide dialog, and closeGuide labels the
 * close auto or manual from its flag.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class UnfinishedGuideAnalytics {
    public static void showGuide() {
        EventLogger.logEvent("dlg_unfinished_guide", "show");
    }

    public static void clickPic() {
        EventLogger.logEvent("dlg_unfinished_guide", "clk_pic");
    }

    public static void closeGuide(boolean auto) {
        EventLogger.logEventWithParams("dlg_unfinished_guide", "close", auto ? "auto" : "manual");
    }
}
