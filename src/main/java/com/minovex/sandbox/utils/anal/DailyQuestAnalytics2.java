/*
 * Reports events from the daily-quest dialog, the quest-progress dialog and the library screen,
 * plus items granted by quests, with one EventLogger call per method and no shared state. Dialog
 * events use "dlg_daily_quest" and progress events use "dlg_quest_progress". Reward events name
 * the item in the event ("act_getbomb", "act_getbucket", "act_gethint"), use "daily_quest" as the
 * action and send the given name as the parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class DailyQuestAnalytics2 {

    public static void logClickAchievement() {
        EventLogger.logEvent("dlg_daily_quest", "clk_achievement");
    }

    public static void logClickClaim(String questName) {
        EventLogger.logEventWithParams("dlg_daily_quest", "clk_claim", questName);
    }

    public static void logClickLuckyWheel() {
        EventLogger.logEvent("dlg_daily_quest", "clk_lucky_wheel");
    }

    /**
     * Sends the same event and action as logLibraryDailyQuest, but with no parameter, so the two
     * differ only in whether a quest name is attached.
     */
    public static void logLibraryClickDailyQuest() {
        EventLogger.logEvent("scr_library", "clk_daily_quest");
    }

    public static void logLibraryDailyQuest(String quest) {
        EventLogger.logEventWithParams("scr_library", "clk_daily_quest", quest);
    }

    public static void logClose() {
        EventLogger.logEvent("dlg_daily_quest", "close");
    }

    public static void logFinished(String questName) {
        EventLogger.logEventWithParams("dlg_daily_quest", "finished", questName);
    }

    /**
     * The item type is in the event name and the source is in the action, so each granted item
     * type needs its own call.
     */
    public static void logBombReward(String name) {
        EventLogger.logEventWithParams("act_getbomb", "daily_quest", name);
    }

    public static void logBucketReward(String name) {
        EventLogger.logEventWithParams("act_getbucket", "daily_quest", name);
    }

    public static void logHintReward(String name) {
        EventLogger.logEventWithParams("act_gethint", "daily_quest", name);
    }

    public static void logShow() {
        EventLogger.logEvent("dlg_daily_quest", "show");
    }

    public static void logProgressClick() {
        EventLogger.logEvent("dlg_quest_progress", "click");
    }

    public static void logProgressClose() {
        EventLogger.logEvent("dlg_quest_progress", "close");
    }

    public static void logProgressShow() {
        EventLogger.logEvent("dlg_quest_progress", "show");
    }
}
