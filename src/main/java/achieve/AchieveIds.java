/*
 * Holds the integer type of each achievement group. ALL fixes the display order, and types gives
 * the same order under another name.
 */
package achieve;

/**
 * Achievement group types, as in res/raw/achievement.json. ALL is the order the groups are shown.
 */
public final class AchieveIds {
    public static final int FINISH_PIC = 10;
    public static final int RETURN_APP = 20;
    public static final int FINISH_BLOCK = 30;
    public static final int SHARE_PIC = 40;
    public static final int DOWNLOAD_PIC = 50;
    public static final int FINISH_DAILY = 60;
    public static final int FINISH_THEME = 70;
    public static final int FINISH_PACK = 80;
    public static final int FINISH_BONUS = 90;

    public static final int[] ALL = {FINISH_PIC, RETURN_APP, FINISH_BLOCK, SHARE_PIC, DOWNLOAD_PIC,
            FINISH_DAILY, FINISH_THEME, FINISH_PACK, FINISH_BONUS};

    /**
     * types is the same array object as ALL, not a copy.
     */
    public static final int[] types = ALL;

    private AchieveIds() {
    }
}
