/*
 * Holds the state every daily task shares: reward, completion and claim flags, current and
 * last-shown progress, completion time, level and type name.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

import androidx.annotation.Keep;

import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;

@Keep
public abstract class DailyTask {

    public DailyRewardManager.RewardCounts reward;

    public boolean isComplete;

    public boolean isReceived;

    public float progress;
    public float latestProgress;

    public long completeTime;

    public int taskLevel;

    public String typeName;
}
