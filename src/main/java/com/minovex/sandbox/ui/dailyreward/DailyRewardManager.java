/*
 * Keeps daily reward progress in the "daily_rw_pref" preferences and wipes them when the number of
 * days since install changes. markFinished records distinct finished ids on the shared executor,
 * unlocks the first reward at 3 and the second at 6, stores the built state for
 * consumePendingState and posts it on EventBus. getState rebuilds a ClaimStateHolder from
 * preferences on every call. generateReward grants item counts and marks the matching reward
 * claimed, while markTurntableClaimed and saveUiProgress write other flags. A system date-change
 * broadcast also clears the preferences and posts a fresh state.
 */
package com.minovex.sandbox.ui.dailyreward;

import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.core.PurchaseManager2;
import app.model.ClaimStateHolder;
import app.model.DailyRewardRefreshEvent;
import app.support.AppUtils;

import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import threads.ThreadPools;


import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class DailyRewardManager {
    private static DailyRewardManager instance;
    /**
     * Pending state written only by markFinished and taken once by consumePendingState, both under
     * the class lock.
     */
    private ClaimStateHolder state;
    private final BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ThreadPools.executor.submit(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().clear().commit();
                    ClaimStateHolder state = getState();
                    EventBus.getDefault().post(state);
                }
            });
        }
    };

    /**
     * Public so other classes can read flags directly; TurntableDialog reads "claimed_t" from it.
     */
    public SharedPreferences prefs;

    private DailyRewardManager() {
        prefs = App.application.getSharedPreferences(
                "daily_rw_pref", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        App.application.registerReceiver(dateChangedReceiver, filter);
    }

    public static DailyRewardManager getInstance() {
        if (instance == null) {
            // Created on first call; the constructor registers the date receiver, so that happens
            // once per instance.
            instance = new DailyRewardManager();
        }
        return instance;
    }

    /**
     * Type 0 grants two of the three items at random and any other type grants one of each. The
     * counts are returned at once while storage and claiming run later on the executor. Example:
     * rand 1 gives bucket 1, hint 1 and bomb 0.
     */
    public RewardCounts generateReward(int type) {
        int bomb = 0;
        int bucket = 0;
        int hint = 0;
        if (type == 0) {
            // first reward: two random items out of three
            int rand = new Random().nextInt(3);
            if (rand == 0) {
                bomb = 1;
                hint = 1;
            } else if (rand == 1) {
                bucket = 1;
                hint = 1;
            } else {
                bomb = 1;
                bucket = 1;
            }
        } else {
            bomb = 1;
            bucket = 1;
            hint = 1;
        }
        // The anonymous Runnable can only capture effectively final locals, and bomb, bucket and
        // hint are reassigned above.
        int finalBomb = bomb;
        int finalBucket = bucket;
        int finalHint = hint;
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                if (finalBucket != 0) {
                    // A missing count starts from 2, so a first bucket grant stores 3.
                    int v = PreferenceUtils.getInt2("key_bucket_count", 2);
                    PreferenceUtils.putInt2("key_bucket_count", v + finalBucket);
                }
                if (finalBomb != 0) {
                    int v = PreferenceUtils.getInt2("key_bomb_count", 2);
                    PreferenceUtils.putInt2("key_bomb_count", v + finalBomb);
                }
                if (finalHint != 0) {
                    int v = PreferenceUtils.getInt2("key_tip_count", 2);
                    PreferenceUtils.putInt2("key_tip_count", v + finalHint);
                }
                AppUtils.reportItemGrant(finalBucket, finalHint, finalBomb, 7);
                // Items are already stored. If the day rolled over, checkDayChanged has just
                // cleared today's flags, and no claim is marked against the new day.
                if (checkDayChanged()) {
                    return;
                }
                ClaimStateHolder state = getState();
                // A claim is written only for an unlocked, unclaimed reward, so repeating a type
                // posts nothing. Types other than 0 and 1 grant items but mark no claim.
                if (type == 0 && state.unlockedFirst && !state.claimedFirst) {
                    state.claimedFirst = true;
                    prefs.edit().putBoolean("claimed_0", true).commit();
                    EventBus.getDefault().post(state);
                } else if (type == 1 && state.unlockedSecond && !state.claimedSecond) {
                    state.claimedSecond = true;
                    prefs.edit().putBoolean("claimed_1", true).commit();
                    EventBus.getDefault().post(state);
                }
            }
        });
        RewardCounts counts = new RewardCounts();
        counts.bucketCount = finalBucket;
        counts.bombCount = finalBomb;
        counts.hintCount = finalHint;
        return counts;
    }

    /**
     * Clears the stored daily state when the day index has changed.
     */
    @SuppressLint("ApplySharedPref")
    public boolean checkDayChanged() {
        // Editor.clear() is applied before puts at commit regardless of call order, so "day"
        // survives this write. Example: stored day 3 and 4 days since install clear everything and
        // store 4.
        int passedDays = AppUtils.daysSinceAppInstall(App.application);
        int day = prefs.getInt("day", 1);
        if (passedDays != day) {
            prefs.edit().clear().putInt("day", passedDays).commit();
            return true;
        }
        return false;
    }

    /**
     * VIP users record nothing. A duplicate id returns before any write or post, and once both
     * rewards are claimed the id is stored but no state is queued or posted.
     */
    public void markFinished(String id) {
        if (!isRewardEnabled()) {
            return;
        }
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                checkDayChanged();
                Set<String> set = prefs.getStringSet("finishids", null);
                if (set == null) {
                    set = new HashSet<>();
                } else {
                    // the set returned by SharedPreferences must not be modified in place
                    set = new HashSet<>(set);
                }
                boolean added = set.add(id);
                if (!added) {
                    return;
                }
                prefs.edit().putStringSet("finishids", set).commit();
                int count = set.size();
                // Example: the third distinct id unlocks the first reward, and the sixth unlocks
                // both.
                boolean unlocked1 = count >= 3;
                boolean unlocked2 = count >= 6;
                boolean claimed1 = prefs.getBoolean("claimed_0", false);
                boolean claimed2 = prefs.getBoolean("claimed_1", false);
                int progress = prefs.getInt("ui_progress", 0);
                if (claimed1 && claimed2) {
                    return;
                }
                ClaimStateHolder state = new ClaimStateHolder();
                state.unlockedFirst = unlocked1;
                state.unlockedSecond = unlocked2;
                state.claimedFirst = claimed1;
                state.claimedSecond = claimed2;
                state.progress = count;
                // goal holds the saved "ui_progress" value, while progress holds the finished-id
                // count.
                state.goal = progress;
                // The class object is the same lock consumePendingState uses, so the executor's
                // write and the UI's take do not interleave.
                synchronized (DailyRewardManager.class) {
                    DailyRewardManager.this.state = state;
                }
                EventBus.getDefault().post(state);
            }
        });
    }

    public boolean isAutoShowEnabled() {
        checkDayChanged();
        return prefs.getBoolean("turn_auto_show", false);
    }

    /**
     * claimedTurn stays true unless the turntable test is on, so finished is true whenever the
     * wheel is not part of the test. Example: 4 ids with "claimed_0" set gives unlockedFirst and
     * claimedFirst, with the second reward still locked.
     */
    public ClaimStateHolder getState() {
        checkDayChanged();
        Set<String> set = prefs.getStringSet("finishids", null);
        int count = set == null ? 0 : set.size();
        boolean unlocked1 = count >= 3;
        boolean unlocked2 = count >= 6;
        boolean claimed1 = prefs.getBoolean("claimed_0", false);
        boolean claimed2 = prefs.getBoolean("claimed_1", false);
        boolean claimedTurn = true;
        if (BitColorABTestManager.getInstance().turntable()) {
            claimedTurn = prefs.getBoolean("claimed_t", false);
        }
        int progress = prefs.getInt("ui_progress", 0);
        ClaimStateHolder state = new ClaimStateHolder();
        state.unlockedFirst = unlocked1;
        state.unlockedSecond = unlocked2;
        state.claimedFirst = claimed1;
        state.claimedSecond = claimed2;
        state.progress = count;
        state.goal = progress;
        state.finished = claimedTurn;
        return state;
    }

    public int getFinishedCount() {
        checkDayChanged();
        Set<String> set = prefs.getStringSet("finishids", null);
        return set == null ? 0 : set.size();
    }

    public void incrementTodayPicCount() {
        // Read and written on the caller's thread without a day check, but the key lives in these
        // preferences, so each day reset zeroes it.
        int count = prefs.getInt("today_pic_count", 0);
        prefs.edit().putInt("today_pic_count", count + 1).commit();
    }

    @Nullable
    public ClaimStateHolder consumePendingState() {
        synchronized (DailyRewardManager.class) {
            ClaimStateHolder state = DailyRewardManager.this.state;
            if (state != null) {
                DailyRewardManager.this.state = null;
                return state;
            }
        }
        return null;
    }

    public int getTodayPicCount() {
        return prefs.getInt("today_pic_count", 0);
    }

    public Set<String> getFinishedIds() {
        checkDayChanged();
        // Returns null when no id has been recorded since the last reset.
        return prefs.getStringSet("finishids", null);
    }

    public boolean isRewardEnabled() {
        // Rewards run only for users who are not VIP.
        return !PurchaseManager2.getInstance().isVip();
    }

    public void enableAutoShow() {
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                prefs.edit().putBoolean("turn_auto_show", true).commit();
            }
        });
    }

    /**
     * DailyRewardRefreshEvent is posted before the refreshed state.
     */
    public void markTurntableClaimed() {
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                prefs.edit().putBoolean("claimed_t", true).commit();
                // Read after the commit, so the posted state includes "claimed_t" when the
                // turntable test is on.
                ClaimStateHolder state = getState();
                EventBus.getDefault().post(new DailyRewardRefreshEvent());
                EventBus.getDefault().post(state);
            }
        });
    }

    public void saveUiProgress(int progress) {
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                // Progress saved at the moment the day changes is dropped rather than carried into
                // the new day.
                if (checkDayChanged()) {
                    return;
                }
                prefs.edit().putInt("ui_progress", progress).commit();
            }
        });
    }

    /**
     * The SerializedName annotations give Gson the keys "hint", "bucket" and "bomb".
     */
    public static class RewardCounts {
        @SerializedName("hint")
        public int hintCount;
        @SerializedName("bucket")
        public int bucketCount;
        @SerializedName("bomb")
        public int bombCount;

        public RewardCounts() {
        }

        /**
         * Parameters come in hint, bomb, bucket order, which differs from the field order.
         */
        public RewardCounts(int hintCount, int bombCount, int bucketCount) {
            this.bombCount = bombCount;
            this.bucketCount = bucketCount;
            this.hintCount = hintCount;
        }
    }
}
