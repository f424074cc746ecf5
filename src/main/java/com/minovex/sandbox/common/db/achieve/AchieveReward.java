/*
 * Immutable value of three final int counts, set once in the constructor with no range check, so
 * zero or negative counts pass through.
 */
package com.minovex.sandbox.common.db.achieve;

/**
 * Props given by one achievement level, or the totals won through achievements.
 */
public class AchieveReward {
    public final int tip;
    public final int bucket;
    public final int bomb;

    public AchieveReward(int tip, int bucket, int bomb) {
        this.tip = tip;
        this.bucket = bucket;
        this.bomb = bomb;
    }
}
