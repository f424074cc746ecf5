/*
 * Holds a bonus reward: typed goods with counts, a list of pixel pictures and a preview image,
 * plus lookups for one goods count by type and for whether the reward carries anything at all.
 */
package com.minovex.sandbox.model.activities;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

public class BonusRewardData {

    private List<Goods> bonusAltList;

    private List<PixelImage> bonusPicList;

    private String preViewImg;

    /**
     * Returns the count of the first goods entry whose type matches, or 0 when the list or type is
     * null or nothing matches; each entry is compared from its own side, so entries need a
     * non-null type.
     */
    public int getGoodsCount(String type) {
        if (bonusAltList != null && type != null) {
            for (Goods item : bonusAltList) {
                if (item.type.equals(type)) {
                    return item.count;
                }
            }
        }
        return 0;
    }

    public List<Goods> getBonusAltList() {
        return bonusAltList;
    }

    public List<PixelImage> getBonusPicList() {
        return bonusPicList;
    }

    public String getPreViewImg() {
        return preViewImg;
    }

    /**
     * True only when both lists are null or empty.
     */
    public boolean isEmpty() {
        return (bonusPicList == null || bonusPicList.size() <= 0)
                && (bonusAltList == null || bonusAltList.size() <= 0);
    }

    /**
     * One reward entry: a type string, matched against the TYPE_ constants, and how many of it are
     * granted.
     */
    public static class Goods {

        public static final String TYPE_HINT = "hint";

        public static final String TYPE_BOMB = "bomb";

        public static final String TYPE_COLOR_SPLASH = "color_splash";

        private String type;

        private int count;

        public int getCount() {
            return count;
        }

        public String getType() {
            return type;
        }
    }
}
