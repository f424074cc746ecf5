/*
 * Maps an achievement type code to a fixed set of string and drawable resource ids, one immutable
 * object per call. The level is stored but plays no part in the choice; only the type picks the
 * resources. The type is kept so AchieveLevelBean can parcel it and rebuild the same asset.
 */
package com.minovex.sandbox.common.db.achieve;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Texts and icon of one achievement level. titleRes names the group, nextTipRes takes a target
 * ("Finish %1$s pictures"), textRes and formatRes tell what is still needed ("1 picture",
 * "%1$s pictures").
 */
public class AchieveAsset {
    public final int type;
    public final int level;
    public final int titleRes;
    public final int iconRes;
    public final int nextTipRes;
    public final int textRes;
    public final int formatRes;

    /**
     * Private so instances come only from of, which keeps each type paired with its resources.
     */
    private AchieveAsset(int type, int level, int titleRes, int iconRes, int nextTipRes, int textRes,
                         int formatRes) {
        this.type = type;
        this.level = level;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.nextTipRes = nextTipRes;
        this.textRes = textRes;
        this.formatRes = formatRes;
    }

    /**
     * Each call builds a new object and nothing is cached, so two calls for the same type give
     * equal content but distinct instances.
     */
    public static AchieveAsset of(int type, int level) {
        // Types are matched as exact codes in steps of ten from 20 to 90; any other value, such as
        // 10, 0 or a negative, falls to the default picture-finishing resources.
        switch (type) {
            case 20:
                return new AchieveAsset(type, level, R.string.achieve_title_return_app, R.drawable.ic_small_logo,
                        R.string.achieve_tip_return_app, R.string.achieve_need_day, R.string.achieve_need_days);
            case 30:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_block, R.drawable.ic_square_1,
                        R.string.finish_x_block, R.string.achieve_need_block, R.string.achieve_need_blocks);
            case 40:
                return new AchieveAsset(type, level, R.string.achieve_title_share_pic, R.drawable.ic_heart,
                        R.string.achieve_tip_share_pic, R.string.achieve_need_share, R.string.achieve_need_shares);
            case 50:
                return new AchieveAsset(type, level, R.string.achieve_title_download_pic, R.drawable.ic_full_fill,
                        R.string.achieve_tip_download_pic, R.string.achieve_need_save, R.string.achieve_need_saves);
            case 60:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_daily, R.drawable.dailyflower_colored_1,
                        R.string.finish_x_daily_pic, R.string.achieve_need_daily_pic, R.string.achieve_need_daily_pics);
            case 70:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_theme, R.drawable.trophy_theme,
                        R.string.achieve_tip_finish_theme, R.string.achieve_need_theme, R.string.achieve_need_themes);
            case 80:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_packs, R.drawable.gift_theme,
                        R.string.achieve_tip_finish_packs, R.string.achieve_need_pack, R.string.achieve_need_packs);
            case 90:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_bonus, R.drawable.img_riddle_new,
                        R.string.achieve_tip_finish_bonus, R.string.achieve_need_bonus_pic, R.string.achieve_need_bonus_pics);
            // The default keeps the given type, so an unknown type still parcels and restores as
            // itself while showing the picture-finishing texts.
            default:
                return new AchieveAsset(type, level, R.string.achieve_title_finish_pic, R.drawable.ic_colored,
                        R.string.finish_x_pic, R.string.achieve_need_pic, R.string.achieve_need_pics);
        }
    }
}
