/*
 * Reports lucky-wheel dialog events under "dlg_lucky_wheel". Clicks carry no parameter, a show
 * records whether the dialog opened automatically, and rewards are turned from numeric ids into
 * readable labels before logging.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class LuckyWheelAnalytics {
    public static void logClickClose() {
        EventLogger.logEvent("dlg_lucky_wheel", "clk_close");
    }

    public static void logClickOneMore() {
        EventLogger.logEvent("dlg_lucky_wheel", "clk_onemore");
    }

    public static void logClickSpin() {
        EventLogger.logEvent("dlg_lucky_wheel", "clk_spin");
    }

    /**
     * true sends "auto" and false sends "manual".
     */
    public static void logShow(boolean auto) {
        EventLogger.logEventWithParams("dlg_lucky_wheel", "show", auto ? "auto" : "manual");
    }

    /**
     * Maps reward ids 1 through 8 to fixed labels, so 5 becomes "bucket_3". Any other id, such as
     * 0 or 9, keeps the default "unknown", so exactly one event is sent for every call.
     */
    public static void logReward(int rewardId) {
        String result = "unknown";
        switch (rewardId) {
            case 1:
                result = "hint_1";
                break;
            case 2:
                result = "bucket_1";
                break;
            case 3:
                result = "bomb_1";
                break;
            case 4:
                result = "hint_3";
                break;
            case 5:
                result = "bucket_3";
                break;
            case 6:
                result = "bomb_3";
                break;
            case 7:
                result = "hint_bomb_bucket";
                break;
            case 8:
                result = "hint_2h";
                break;
        }
        EventLogger.logEventWithParams("dlg_lucky_wheel", "got_reward", result);
    }
}
