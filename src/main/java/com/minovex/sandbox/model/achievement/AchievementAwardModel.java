/*
 * Lazily created singleton that holds two fixed tables of nine award tiers each: one keyed by days
 * and one keyed by completed pictures. Both lists are filled once in the private constructor and
 * returned as the live lists. AchievementUserDataManager walks them by index, comparing each
 * tier's threshold with the user's counts.
 */
package com.minovex.sandbox.model.achievement;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AchievementAwardModel {
    /**
     * Index i holds tier "Lv i+1", and thresholds rise with the index (3 up to 250), which lets a
     * claimed level double as a start index.
     */
    private List<AwardItemModel> awardModePicList = new ArrayList<>();
    private List<AwardItemModel> awardModelDayList = new ArrayList<>();

    private static AchievementAwardModel instance;

    /**
     * Creates the instance on first call without any locking.
     */
    @Deprecated
    public static AchievementAwardModel getInstance() {
        if (instance == null) {
            instance = new AchievementAwardModel();
        }
        return instance;
    }

    @Deprecated
    private AchievementAwardModel() {
        initDays();
        initPics();
    }

    private void initDays() {
        // The arguments are label, type, threshold, awardCount and awardProps; for example, Lv 1
        // is reached at day 1 and gives 2 of props value 2. The props values cycle 2, 0, 1, which
        // match the TIP, BUCKET and BOMB constants.
        awardModelDayList.add(new AwardItemModel("Lv 1", AwardItemModel.TYPE_DAY, 1, 2, 2));
        awardModelDayList.add(new AwardItemModel("Lv 2", AwardItemModel.TYPE_DAY, 3, 2, 0));
        awardModelDayList.add(new AwardItemModel("Lv 3", AwardItemModel.TYPE_DAY, 7, 2, 1));
        awardModelDayList.add(new AwardItemModel("Lv 4", AwardItemModel.TYPE_DAY, 30, 6, 2));
        awardModelDayList.add(new AwardItemModel("Lv 5", AwardItemModel.TYPE_DAY, 60, 6, 0));
        awardModelDayList.add(new AwardItemModel("Lv 6", AwardItemModel.TYPE_DAY, 90, 10, 1));
        awardModelDayList.add(new AwardItemModel("Lv 7", AwardItemModel.TYPE_DAY, 120, 10, 2));
        awardModelDayList.add(new AwardItemModel("Lv 8", AwardItemModel.TYPE_DAY, 240, 10, 0));
        awardModelDayList.add(new AwardItemModel("Lv 9", AwardItemModel.TYPE_DAY, 365, 10, 1));
    }

    private void initPics() {
        awardModePicList.add(new AwardItemModel("Lv 1", AwardItemModel.TYPE_PIC, 3, 2, 2));
        awardModePicList.add(new AwardItemModel("Lv 2", AwardItemModel.TYPE_PIC, 6, 2, 0));
        awardModePicList.add(new AwardItemModel("Lv 3", AwardItemModel.TYPE_PIC, 10, 2, 1));
        awardModePicList.add(new AwardItemModel("Lv 4", AwardItemModel.TYPE_PIC, 30, 6, 2));
        awardModePicList.add(new AwardItemModel("Lv 5", AwardItemModel.TYPE_PIC, 50, 6, 0));
        awardModePicList.add(new AwardItemModel("Lv 6", AwardItemModel.TYPE_PIC, 100, 10, 1));
        awardModePicList.add(new AwardItemModel("Lv 7", AwardItemModel.TYPE_PIC, 150, 10, 2));
        awardModePicList.add(new AwardItemModel("Lv 8", AwardItemModel.TYPE_PIC, 200, 10, 0));
        awardModePicList.add(new AwardItemModel("Lv 9", AwardItemModel.TYPE_PIC, 250, 10, 1));
    }

    /**
     * Returns the internal list itself, so any change a caller makes is seen by every later
     * reader.
     */
    @Deprecated
    public List<AwardItemModel> getAwardModePicList() {
        return awardModePicList;
    }

    @Deprecated
    public List<AwardItemModel> getAwardModelDayList() {
        return awardModelDayList;
    }
}
