/*
 * Holds one achievement level's target, reward and display asset, plus mutable state that the UI
 * updates. count is derived from progress by setProgress. The object can be parcelled; the asset
 * is not written itself but rebuilt from its type on read.
 */
package com.minovex.sandbox.common.db.achieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of an achievement group. state: 0 not reached, 1 reached and claimable, 2 claimed.
 * progress is the group's progress and count what is still needed to reach this level.
 */
public class AchieveLevelBean implements Parcelable {
    public final int level;
    public final int targetValue;
    public final AchieveReward reward;
    public final AchieveAsset info;
    public int state;
    public long reachTime;
    public int progress;
    public int count;

    private AchieveLevelBean(int level, int targetValue, AchieveReward reward, AchieveAsset info) {
        this.level = level;
        this.targetValue = targetValue;
        this.reward = reward;
        this.info = info;
        // Before any progress is set, the full target counts as still needed.
        this.count = targetValue;
    }

    public static AchieveLevelBean create(int level, int targetValue, int hints, int colors, int bombs,
                                          AchieveAsset asset) {
        return new AchieveLevelBean(level, targetValue, new AchieveReward(hints, colors, bombs), asset);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Clamped at zero, e.g. target 10 with progress 12 gives count 0, and with progress 3
        // gives 7.
        this.count = Math.max(0, targetValue - progress);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected AchieveLevelBean(Parcel in) {
        level = in.readInt();
        targetValue = in.readInt();
        int tip = in.readInt();
        int bucket = in.readInt();
        int bomb = in.readInt();
        reward = new AchieveReward(tip, bucket, bomb);
        // Only the type was parcelled, so the asset is rebuilt from it together with the level
        // just read.
        info = AchieveAsset.of(in.readInt(), level);
        state = in.readInt();
        reachTime = in.readLong();
        progress = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(targetValue);
        dest.writeInt(reward.tip);
        dest.writeInt(reward.bucket);
        dest.writeInt(reward.bomb);
        dest.writeInt(info.type);
        dest.writeInt(state);
        dest.writeLong(reachTime);
        dest.writeInt(progress);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AchieveLevelBean> CREATOR = new Creator<AchieveLevelBean>() {
        @Override
        public AchieveLevelBean createFromParcel(Parcel in) {
            return new AchieveLevelBean(in);
        }

        @Override
        public AchieveLevelBean[] newArray(int size) {
            return new AchieveLevelBean[size];
        }
    };
}
