/*
 * Lazily created singleton holding the user's achievement progress: days and completed pictures,
 * plus how many day and picture tiers have been claimed, all read through PreferenceUtils. After
 * an app update, a stored count of 0 is recomputed from install age or local pixel images and
 * written back. The getNotReceive methods compare these counts with the tier tables in
 * AchievementAwardModel. The setReceive methods advance the claimed level by one and persist it.
 */
package com.minovex.sandbox.model.achievement;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.support.AppUtils;

@Deprecated
public class AchievementUserDataManager {
    /**
     * Number of day tiers already claimed, which is also the index of the first unclaimed tier in
     * the day table.
     */
    private int receiveAwardDayLevel;
    private int receiveAwardPicLevel;
    private int pics;
    private int days;
    private static AchievementUserDataManager instance;

    /**
     * Kept under its own preference key; nothing else in this class reads or writes it.
     */
    public static int getCompatAchieveAwardCount() {
        return PreferenceUtils.getInt2("key_compat_award_count", 0);
    }

    public static void setCompatAchieveAwardCount(int compatAchieveAwardCount) {
        PreferenceUtils.putInt2("key_compat_award_count", compatAchieveAwardCount);
    }

    @Deprecated
    public static AchievementUserDataManager getInstance() {
        if (instance == null) {
            instance = new AchievementUserDataManager();
        }
        return instance;
    }

    private AchievementUserDataManager() {
        pics = 0;
        days = 0;
        initPics();
        initDays();
        receiveAwardDayLevel = PreferenceUtils.getInt2("key_receive_award_day_level", 0);
        receiveAwardPicLevel = PreferenceUtils.getInt2("key_receive_award_pic_level", 0);
    }

    private void initDays() {
        // After an update, a stored 0 counts as not yet computed and is replaced by the days since
        // install, which is then persisted. Otherwise the stored value, default 0, is used as is.
        if (AppUtils.hasBeenUpdated()) {
            days = PreferenceUtils.getInt2("key_achievement_days", 0);
            if (days == 0) {
                days = AppUtils.daysSinceAppInstall(App.application);
                PreferenceUtils.putInt2("key_achievement_days", days);
            }
        } else {
            days = PreferenceUtils.getInt2("key_achievement_days", 0);
        }
    }

    private void initPics() {
        if (AppUtils.hasBeenUpdated()) {
            pics = PreferenceUtils.getInt2("key_achievement_pics", 0);
            // Counts fully filled images in the local data. If there is no local data, pics stays
            // 0 and nothing is stored, so the next construction tries again.
            if (pics == 0) {
                LocalPixelData localPixelData = LocalPixelDataManager.getInstance().getData();
                if (localPixelData != null) {
                    for (PixelImage pixelImage : localPixelData.getMeList()) {
                        if (pixelImage.isFullFill()) {
                            pics++;
                        }
                    }
                    PreferenceUtils.putInt2("key_achievement_pics", pics);
                }
            }
        } else {
            pics = PreferenceUtils.getInt2("key_achievement_pics", 0);
        }
    }

    public int getNotReceiveAwardDayCount() {
        int count = 0;
        // Scans from the first unclaimed tier to the end. With days 10 and level 1, tiers 3 and 7
        // are reached and tier 30 is not, giving 2.
        for (int i = receiveAwardDayLevel; i < AchievementAwardModel.getInstance().getAwardModelDayList().size(); i++) {
            if (days >= AchievementAwardModel.getInstance().getAwardModelDayList().get(i).getPicOrDay()) {
                count += 1;
            }
        }
        return count;
    }

    public int getNotReceiveAwardPicCount() {
        int count = 0;
        for (int i = receiveAwardPicLevel; i < AchievementAwardModel.getInstance().getAwardModePicList().size(); i++) {
            if (pics >= AchievementAwardModel.getInstance().getAwardModePicList().get(i).getPicOrDay()) {
                count += 1;
            }
        }
        return count;
    }

    @Deprecated
    public void setReceiveAwardDayLevel() {
        receiveAwardDayLevel++;
        PreferenceUtils.putInt2("key_receive_award_day_level", receiveAwardDayLevel);
    }

    @Deprecated
    public void setReceiveAwardPicLevel() {
        receiveAwardPicLevel++;
        PreferenceUtils.putInt2("key_receive_award_pic_level", receiveAwardPicLevel);
    }

    @Deprecated
    public int getDays() {
        return days;
    }

    @Deprecated
    public int getPics() {
        return pics;
    }

    public int getReceiveAwardDayLevel() {
        return receiveAwardDayLevel;
    }

    public int getReceiveAwardPicLevel() {
        return receiveAwardPicLevel;
    }
}
