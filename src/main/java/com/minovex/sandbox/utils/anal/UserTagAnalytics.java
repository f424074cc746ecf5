/*
 * Collects user-profile counters in preferences and reports them as "user_tag" events. The
 * increment methods queue read-then-write updates of integer keys on EventLogger.executor.
 * reportUserTagsInBackground starts a low-priority thread that reads those keys together with item
 * balances, purchase status and the hide-completed setting, then logs one event per value. The
 * active-day counter is updated during reporting itself, so it advances only when a report runs on
 * a new install day.
 */
package com.minovex.sandbox.utils.anal;

import android.os.Build;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core2.EventLogger;
import app.core.PurchaseManager2;
import app.reward2.BonusPropHelper;
import app.settings.SettingFragment;
import app.support.AppUtils;

/**
 * 用户画像相关的数据，注意统计的时机。
 */
public class UserTagAnalytics {
    /**
     * Counts the distinct install-relative days on which this runs. Stored count 3 with last day
     * 5, called on day 7, stores and returns 4; a second call on day 7 returns 4 without writing.
     * The -1 default makes the first call count unless the day value is itself -1.
     */
    private static int countActiveDay() {
        int count = PreferenceUtils.getInt2("utag_activeday", 0);
        int lastDay = PreferenceUtils.getInt2("utag_last_activeday", -1);
        int day = AppUtils.daysSinceAppInstall(App.application);
        if (lastDay != day) {
            count++;
            PreferenceUtils.putInt2("utag_activeday", count);
            PreferenceUtils.putInt2("utag_last_activeday", day);
        }
        return count;
    }

    public static int getFinishCount() {
        return PreferenceUtils.getInt2("utag_finish", 0);
    }

    /**
     * Returns right away; the report runs on a new thread at minimum priority, so the caller does
     * not wait for the preference reads or the logging.
     */
    public static void reportUserTagsInBackground() {
        Thread thread = new Thread(() -> reportUserTags());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private static void reportUserTags() {

        EventLogger.logEventWithParams("user_tag", "active_day", String.valueOf(countActiveDay()));

        // Each balance falls back to 2 when its key has never been written, and that fallback is
        // what gets reported.
        int buckHave = PreferenceUtils.getInt2("key_bucket_count", 2);
        int hintHave = PreferenceUtils.getInt2("key_tip_count", 2);
        int bombHave = PreferenceUtils.getInt2("key_bomb_count", 2);

        int finishCount = PreferenceUtils.getInt2("utag_finish", 0);
        int useHint = PreferenceUtils.getInt2("utag_usehint", 0);
        int useBucket = PreferenceUtils.getInt2("utag_usebucket", 0);
        int useBomb = PreferenceUtils.getInt2("utag_usebomb", 0);

        EventLogger.logEventWithParams("user_tag", "count_finish_pic", String.valueOf(finishCount));
        EventLogger.logEventWithParams("user_tag", "count_cost_hint", String.valueOf(useHint));
        EventLogger.logEventWithParams("user_tag", "count_cost_bucket", String.valueOf(useBucket));
        EventLogger.logEventWithParams("user_tag", "count_cost_bomb", String.valueOf(useBomb));

        EventLogger.logEventWithParams("user_tag", "count_have_hint", String.valueOf(hintHave));
        EventLogger.logEventWithParams("user_tag", "count_have_bucket", String.valueOf(buckHave));
        EventLogger.logEventWithParams("user_tag", "count_have_bomb", String.valueOf(bombHave));

        // The purchase status is sent as the string "true" or "false".
        EventLogger.logEventWithParams("user_tag", "user_pur", PurchaseManager2.getInstance().isVip() ? "true" : "false");
        EventLogger.logEventWithParams("user_tag", "count_ad_reward", String.valueOf(PreferenceUtils.getInt2("utag_adreward", 0)));

        EventLogger.logEventWithParams("user_tag", "hide_completed_state", SettingFragment.isHideCompletedEnabled() ? "on" : "off");

        // Logs only on API level 27 (O_MR1), with the device model as the action of a "device_27"
        // event; other levels send nothing here.
        String model = Build.MODEL;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            EventLogger.logEvent("device_27", model);
        }
    }

    /**
     * Reads the key with a default of 0 and writes back one more, so the first call stores 1; the
     * count shows up in the next user-tag report.
     */
    public static void incrementAdRewardCount() {
        EventLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceUtils.getInt2("utag_adreward", 0);
                PreferenceUtils.putInt2("utag_adreward", value + 1);
            }
        });
    }

    /**
     * The id argument is not read. After writing the counter, the same task has BonusPropHelper
     * record the date of a finished picture.
     */
    public static void incrementFinishCount(String id) {
        EventLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceUtils.getInt2("utag_finish", 0);
                PreferenceUtils.putInt2("utag_finish", value + 1);

                BonusPropHelper.recordFinishedPicDate();
            }
        });
    }

    /**
     * The bomb, bucket and hint use counters follow the same read-then-write pattern on the
     * executor, using the keys that reportUserTags reads back.
     */
    public static void incrementBombUseCount() {
        EventLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceUtils.getInt2("utag_usebomb", 0);
                PreferenceUtils.putInt2("utag_usebomb", value + 1);
            }
        });
    }

    public static void incrementBucketUseCount() {
        EventLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceUtils.getInt2("utag_usebucket", 0);
                PreferenceUtils.putInt2("utag_usebucket", value + 1);
            }
        });
    }

    public static void incrementHintUseCount() {
        EventLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceUtils.getInt2("utag_usehint", 0);
                PreferenceUtils.putInt2("utag_usehint", value + 1);
            }
        });
    }

}
