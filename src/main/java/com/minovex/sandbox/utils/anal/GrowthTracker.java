/*
 * Counts downloads, finished pictures and shares in a private SharedPreferences file and reports a
 * growth event when a count reaches set milestones. Each public async method submits a task to
 * EventLogger.executor. The task fetches the tracker instance and calls its count method, which
 * reads, increments and commits the counter, then reports. reportGrowth logs the milestone name
 * and, for three particular milestones, also an extra key-value event.
 */
package com.minovex.sandbox.utils.anal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.core2.EventLogger;
import app.support.AppUtils;
import com.minovex.sandbox.App;

public class GrowthTracker {

    private SharedPreferences prefs;

    private GrowthTracker() {
        // Uses App.application, so that field must already be set when the first tracker is
        // created.
        prefs = App.application.getSharedPreferences("grt_record", Context.MODE_PRIVATE);
    }

    private static GrowthTracker instance;

    /**
     * Creates the tracker on the first call and returns the same instance after that.
     */
    static GrowthTracker getInstance() {
        if (instance == null) {
            instance = new GrowthTracker();
        }
        return instance;
    }

    public static void recordDownloadAsync() {
        // Returns at once, and the counting and any reporting happen later on
        // EventLogger.executor.
        EventLogger.executor.submit(GrowthTracker::recordDownload);
    }

    public static void recordFinishAsync() {
        EventLogger.executor.submit(GrowthTracker::recordFinish);
    }

    public static void recordShareAsync() {
        EventLogger.executor.submit(GrowthTracker::recordShare);
    }

    private static void recordDownload() {
        GrowthTracker tracker = GrowthTracker.getInstance();
        tracker.countDownload();
    }

    private static void recordFinish() {
        GrowthTracker tracker = GrowthTracker.getInstance();
        tracker.countFinish();
    }

    private static void recordShare() {
        GrowthTracker tracker = GrowthTracker.getInstance();
        tracker.countShare();
    }

    //上报成长指标
    private static void reportGrowth(String eventName) {
        EventLogger.logSimpleEvent(eventName);
        // Only these three milestone names get the extra key-value event, and every other
        // milestone logs just the simple event.
        if (eventName.equals("grt_finish_4pic_1d")) {
            // 教程完成
            EventLogger.logKeyValueEventAsync("fb_mobile_tutorial_completion", "fb_content", eventName);
        } else if (eventName.equals("grt_finish_10pic_3d")) {
            // 完成10次
            EventLogger.logKeyValueEventAsync("fb_mobile_level_achieved", "fb_level", eventName);
        } else if (eventName.equals("grt_share_3pic")) {
            //分享3次
            EventLogger.logKeyValueEventAsync("fb_mobile_achievement_unlocked", "fb_description", eventName);
        }
    }


    @SuppressLint("ApplySharedPref")
    void countDownload() {
        // The counter starts at 0 when absent, so the first download stores 1 and reports
        // grt_download_1pic.
        int count = prefs.getInt("download_count", 0);
        count = count + 1;
        GrowthEvent event = null;
        // Only the 1st, 3rd and 5th downloads are milestones. Later downloads keep counting
        // without reporting.
        switch (count) {
            case 1:
            case 3:
            case 5:
                event = new DownloadEvent(count);
                break;
            default:
                break;
        }
        // commit writes synchronously on the worker, so the new count is stored before the event
        // is reported.
        prefs.edit()
                .putInt("download_count", count)
                .commit();
        if (event != null) {
            reportGrowth(event.eventName);
        }
    }


    @SuppressLint("ApplySharedPref")
    void countFinish() {
        // Finish counting stops once more than 3 days have passed since install, and later
        // finishes neither count nor report.
        int days = AppUtils.daysSinceAppInstall(App.application);
        if (days > 3) {
            return;
        }
        int finishCount1 = prefs.getInt("finish_count_1", 0);
        int finishCount3 = prefs.getInt("finish_count_3", 0);
        // The three-day counter grows on every finish inside the window, but the one-day counter
        // grows only while days is at most 1.
        finishCount3++;
        GrowthEvent event1 = null;
        GrowthEvent event3 = null;
        if (days <= 1) {
            finishCount1++;
        }

        // One-day milestones are reported only when days equals 1, so finishes on day 0 count but
        // cannot report. For example, two finishes on day 0 and then one on day 1 bring the
        // counter to 3, which reports grt_finish_3pic_1d, while 2 is never reported.
        if (days == 1) {
            switch (finishCount1) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 10:
                    event1 = new FinishEvent(finishCount1, 1);
            }

        }
        // The 10th and 20th finishes inside three days report grt_finish_10pic_3d and
        // grt_finish_20pic_3d.
        switch (finishCount3) {
            case 10:
            case 20:
                event3 = new FinishEvent(finishCount3, 3);
                break;
        }
        // Both counters are committed in one edit before either event is reported, and a single
        // finish can report both a one-day and a three-day milestone.
        prefs.edit()
                .putInt("finish_count_1", finishCount1)
                .putInt("finish_count_3", finishCount3)
                .commit();
        if (event1 != null) {
            reportGrowth(event1.eventName);
        }
        if (event3 != null) {
            reportGrowth(event3.eventName);
        }
    }

    @SuppressLint("ApplySharedPref")
    void countShare() {
        // Follows the same pattern as downloads: shares 1, 3 and 5 report grt_share_Npic, and the
        // third share matches one of reportGrowth's extra events.
        int count = prefs.getInt("shared_count", 0);
        count = count + 1;
        GrowthEvent event3 = null;
        switch (count) {
            case 1:
            case 3:
            case 5:
                event3 = new ShareEvent(count);
                break;
            default:
                break;
        }
        prefs.edit()
                .putInt("shared_count", count)
                .commit();
        if (event3 != null) {
            reportGrowth(event3.eventName);
        }
    }

    /**
     * Holds only the event name, which each subclass builds from its counts.
     */
    static class GrowthEvent {
        final String eventName;

        GrowthEvent(String eventName) {
            this.eventName = eventName;
        }


    }

    static class DownloadEvent extends GrowthEvent {
        final int downloadCount;

        DownloadEvent(int downloadCount) {
            super("grt_download_" + downloadCount + "pic");
            this.downloadCount = downloadCount;
        }
    }


    static class ShareEvent extends GrowthEvent {
        final int shareCount;

        ShareEvent(int shareCount) {
            super("grt_share_" + shareCount + "pic");
            this.shareCount = shareCount;
        }
    }

    static class FinishEvent extends GrowthEvent {
        final int finishCount;
        final int finishDays;

        FinishEvent(int finishCount, int finishDays) {
            // finishCount 4 with finishDays 1 gives grt_finish_4pic_1d.
            super("grt_finish_" + finishCount + "pic_" + finishDays + "d");
            this.finishCount = finishCount;
            this.finishDays = finishDays;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FinishEvent that = (FinishEvent) o;
            if (finishCount != that.finishCount) {
                return false;
            }

            return finishDays == that.finishDays;
        }

        @Override
        public int hashCode() {
            int result = finishCount;
            result = 31 * result + finishDays;
            return result;
        }
    }

}
