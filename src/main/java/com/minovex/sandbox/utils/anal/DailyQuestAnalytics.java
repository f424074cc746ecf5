/*
 * Logs events for the daily quest dialog, the quest progress dialog and the claim dialog.
 * dailyRewards and progressRewards look at a RewardCounts and emit one claim event for each item
 * kind whose count is nonzero. They pass this to claimDaily and claimProgress, which put a
 * one-based step number into the action name.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager.RewardCounts;

public class DailyQuestAnalytics {
    public static void dailyRewards(int totalDays, RewardCounts rewardCounts) {
        // Each nonzero count logs its own event, so hints plus bombs logs two events labeled hints
        // and bombs. All-zero counts log nothing, and negative counts also count as nonzero.
        if (rewardCounts.hintCount != 0) {
            claimDaily(totalDays, "hints");
        }
        if (rewardCounts.bombCount != 0) {
            claimDaily(totalDays, "bombs");
        }
        if (rewardCounts.bucketCount != 0) {
            claimDaily(totalDays, "buckets");
        }
    }

    public static void claimDaily(int totalDays, String target) {
        // totalDays is treated as zero-based, so totalDays 0 gives the action clk_claim_1.
        EventLogger.logEventWithParams("dlg_daily_quest", "clk_claim_" + (totalDays + 1), target);
    }

    public static void clickLuckyWheel() {
        EventLogger.logEvent("dlg_daily_quest", "clk_lucky_wheel");
    }

    public static void clickLibraryQuest() {
        EventLogger.logEvent("scr_library", "clk_daily_quest");
    }

    public static void closeDaily() {
        EventLogger.logEvent("dlg_daily_quest", "close");
    }

    public static void showDaily(int totalDays) {
        // Here totalDays is logged as given, without the +1 used in the claim actions.
        EventLogger.logEventWithParams("dlg_daily_quest", "show", String.valueOf(totalDays));
    }

    public static void progressRewards(int requirement, RewardCounts rewardCounts) {
        if (rewardCounts.hintCount != 0) {
            claimProgress(requirement, "hints");
        }
        if (rewardCounts.bombCount != 0) {
            claimProgress(requirement, "bombs");
        }
        if (rewardCounts.bucketCount != 0) {
            claimProgress(requirement, "buckets");
        }
    }

    public static void claimProgress(int requirement, String target) {
        // requirement 4 becomes clk_claim_5.
        EventLogger.logEventWithParams("dlg_quest_progress", "clk_claim_" + (requirement + 1), target);
    }

    public static void closeProgress(boolean auto) {
        // The flag separates an automatic close from a manual one.
        EventLogger.logEventWithParams("dlg_quest_progress", "close", auto ? "auto" : "manual");
    }

    public static void showProgress(int totalDays) {
        EventLogger.logEventWithParams("dlg_quest_progress", "show", String.valueOf(totalDays));
    }

    public static void continueClaim() {
        EventLogger.logEvent("dlg_quest_claim", "continue");
    }

    public static void showClaim() {
        EventLogger.logEvent("dlg_quest_claim", "show");
    }
}
