/*
 * Logs items spent and gained, mapping an item type code to an event name and an item name.
 * recordCost logs the cost event name with the item name as the action. recordGet logs the gain
 * event name with the reward source as the action. In both, the number is logged in decimal.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class ItemUseAnalytics {
    public static void recordCost(int itemType, int number) {
        String itemName = itemName(itemType);
        String eventName = eventName(itemType, false);
        // Type 3 with number 2 logs act_costbomb, bomb, 2.
        EventLogger.logEventWithParams(eventName, itemName, String.valueOf(number));
    }


    // item types: 1 = bucket, 2 = hint, 3 = bomb
    private static String eventName(int itemType, boolean rewardEvent) {
        // Unknown codes fall back to act_getx or act_costx, so an unexpected code still logs.
        if (rewardEvent) {
            if (itemType == 1) {
                return "act_getbucket";
            } else if (itemType == 3) {
                return "act_getbomb";
            } else if (itemType == 2) {
                return "act_gethint";
            } else {
                return "act_getx";
            }
        } else {
            if (itemType == 1) {
                return "act_costbucket";
            } else if (itemType == 3) {
                return "act_costbomb";
            } else if (itemType == 2) {
                return "act_costhint";
            } else {
                return "act_costx";
            }
        }
    }


    /**
     * Uses the same code mapping as eventName, so both must change together when a type is added.
     */
    private static String itemName(int itemType) {
        if (itemType == 1) {
            return "bucket";
        } else if (itemType == 3) {
            return "bomb";
        } else if (itemType == 2) {
            return "hint";
        } else {
            return "x";
        }
    }

    public enum ItemRewardSource {

        AdHint("ad_hints"),
        AdBomb("ad_bombs"),
        AdBucket("ad_buckets"),
        ColorPageRandomPop("pop_gift"),
        Achieve("ach"),
        DailyQuest("daily_quest"),
        LuckyWheel("lucky_wheel"),
        Bonus("bonus"),
        OpenBonus("openbonus");


        final String eventName;


        ItemRewardSource(String eventName) {
            this.eventName = eventName;
        }
    }

    public static void recordGet(ItemRewardSource source, int itemType, int count) {
        // Unlike recordCost, the action here is the source, so LuckyWheel with type 2 and count 1
        // logs act_gethint, lucky_wheel, 1.
        EventLogger.logEventWithParams(eventName(itemType, true), source.eventName, String.valueOf(count));
    }
}
