/*
 * Reports survey-dialog events under "dlg_survey": the dialog shown or closed, or its go button
 * clicked, each with no parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class SurveyDialogAnalytics {
    public static void logClickClose() {
        EventLogger.logEvent("dlg_survey", "clk_close");
    }

    public static void logClickGo() {
        EventLogger.logEvent("dlg_survey", "clk_go");
    }

    public static void logShow() {
        EventLogger.logEvent("dlg_survey", "show");
    }
}
