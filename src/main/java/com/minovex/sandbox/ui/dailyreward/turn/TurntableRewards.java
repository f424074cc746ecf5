/*
 * Defines the eight turntable prizes by wheel slot. rewardTypes holds the type code at each slot,
 * and rewardNames and defaultWeights follow the same index order. grantReward and getRewardIcon
 * map a type code to its payout or icon. TurntableSpinner turns a slot index into its angle and
 * its draw weight, so all three sequences must be reordered together.
 */
package com.minovex.sandbox.ui.dailyreward.turn;

import app.support.AppUtils;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class TurntableRewards {

    // order is dependent on it
    public static final int[] rewardTypes = {
            1, // hint1
            5, // bucket3
            3, // bomb1
            8, // 2hourHint
            4, // hint3
            2, // bucket1
            6, // bomb3
            7, // each1
    };

    /**
     * Each label sits at the same index as its type, because drawReward logs rewardNames[idx] for
     * the index it drew.
     */
    public static final String[] rewardNames = {
            "hint1",
            "bucket3",
            "bomb1",
            "2hourHint",
            "hint3",
            "bucket1",
            "bomb3",
            "each1",
    };

    /**
     * The case labels line up the first three toast arguments as bucket, hint and bomb counts, and
     * the fourth is 9 in every case. Type 8 schedules a timed hint instead, and any value outside
     * 1–8 does nothing.
     */
    public static void grantReward(int rewardType) {
        switch (rewardType) {
            case 1: // hint1
                AppUtils.showGetGoodsToast(0, 1, 0, 9);
                break;
            case 2: // bucket1
                AppUtils.showGetGoodsToast(1, 0, 0, 9);
                break;
            case 3: // bomb1
                AppUtils.showGetGoodsToast(0, 0, 1, 9);
                break;
            case 4: // hint3
                AppUtils.showGetGoodsToast(0, 3, 0, 9);
                break;
            case 5: // bucket3
                AppUtils.showGetGoodsToast(3, 0, 0, 9);
                break;
            case 6: // bomb3
                AppUtils.showGetGoodsToast(0, 0, 3, 9);
                break;
            case 7: // each1
                AppUtils.showGetGoodsToast(1, 1, 1, 9);
                break;
            case 8: // 2hourHint
                ScheduledHintManager.getInstance().scheduleTwoHourHint();
                break;
        }
    }

    /**
     * Fractions in slot order that sum to exactly 1.0. Slots 0, 2 and 5 (hint1, bomb1, bucket1)
     * get 25% each, and the other five get 5% each.
     */
    public static float[] defaultWeights() {
        return new float[]{.25f, .05f, .25f, .05f, .05f, .25f, .05f, .05f};
    }

    /**
     * The icon suffix is the type's slot index plus one: type 5 sits at index 1 and gets
     * ic_table_2. Any unknown type returns 0, which is not a resource id.
     */
    public static int getRewardIcon(int rewardType) {
        int resId = 0;
        switch (rewardType) {
            case 1:
                resId = R.drawable.ic_table_1;
                break;
            case 2:
                resId = R.drawable.ic_table_6;
                break;
            case 3:
                resId = R.drawable.ic_table_3;
                break;
            case 4:
                resId = R.drawable.ic_table_5;
                break;
            case 5:
                resId = R.drawable.ic_table_2;
                break;
            case 6:
                resId = R.drawable.ic_table_7;
                break;
            case 7:
                resId = R.drawable.ic_table_8;
                break;
            case 8:
                resId = R.drawable.ic_table_4;
                break;
        }
        return resId;
    }
}
