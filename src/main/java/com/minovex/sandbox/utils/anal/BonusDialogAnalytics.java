/*
 * Reports bonus-dialog events to EventLogger under the "dlg_bonus" event, with the action as the
 * second argument and the picture id as the parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class BonusDialogAnalytics {
    public static void logClaim(String picId) {
        EventLogger.logEventWithParams("dlg_bonus", "claim", picId);
    }

    public static void logClickRetry(String picId) {
        EventLogger.logEventWithParams("dlg_bonus", "clk_retry", picId);
    }

    public static void logShow(String picId) {
        EventLogger.logEventWithParams("dlg_bonus", "show", picId);
    }

    /**
     * The action is built by concatenation, so reason "ad" yields "close_ad", and a null reason
     * yields "close_null".
     */
    public static void logClose(String picId, String reason) {
        EventLogger.logEventWithParams("dlg_bonus", "close_" + reason, picId);
    }
}
