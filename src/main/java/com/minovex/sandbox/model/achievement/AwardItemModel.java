/*
 * Immutable record of one award tier, holding a level label, a type, a threshold, an award count
 * and an award props value, with int constants for the prop and type codes. Fields are set only in
 * the constructor.
 */
package com.minovex.sandbox.model.achievement;

@Deprecated
public class AwardItemModel {
    /**
     * Prop codes 0 to 2 and type codes 3 and 4 share one int space without overlap.
     */
    public static final int BUCKET = 0;
    public static final int BOMB = 1;
    public static final int TIP = 2;
    public static final int TYPE_PIC = 3;
    public static final int TYPE_DAY = 4;

    private String level;
    private int type, picOrDay, awardCount, awardProps;

    @Deprecated
    public AwardItemModel(String level, int type, int picOrDay, int awardCount, int awardProps) {
        this.level = level;
        this.type = type;
        this.picOrDay = picOrDay;
        this.awardCount = awardCount;
        this.awardProps = awardProps;
    }

    public int getAwardCount() {
        return awardCount;
    }

    public int getAwardProps() {
        return awardProps;
    }

    public String getLevel() {
        return level;
    }

    /**
     * A threshold counted in pictures or in days, depending on type; AchievementUserDataManager
     * treats a tier as reached when its count is at least this value.
     */
    public int getPicOrDay() {
        return picOrDay;
    }

    public int getType() {
        return type;
    }
}
