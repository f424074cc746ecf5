/*
 * Reads the bundled raw JSON resource "achievement" with Gson and turns it into a map from
 * achievement type to an array of AchieveLevelBean. Each bean's level is its position in the
 * type's list. Every call rereads and reparses the resource, so callers get fresh bean instances
 * they can modify. Any read or parse failure, or a null parse result, yields null instead of a
 * map.
 */
package com.minovex.sandbox.common.db.table;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.db.achieve.AchieveAsset;
import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import achieve.AchieveIds;
import storage.IoUtils;
import sandbox.pixel.number.coloring.book.page.art.free.R;

class LocalRawReader {

    /**
     * Maps the reward to exactly one counter: "hint" fills hints, "bomb" fills bombs, and any
     * other rewardType fills colors, with the other two left at 0.
     */
    private static AchieveLevelBean toLevelBean(int level, Level levelBeanJson,
                                                AchieveAsset levelAsset) {
        int hints = 0;
        int colors = 0;
        int bombs = 0;
        if (levelBeanJson.rewardType.equals("hint")) {
            hints = levelBeanJson.rewardCount;
        } else if (levelBeanJson.rewardType.equals("bomb")) {
            bombs = levelBeanJson.rewardCount;
        } else {
            colors = levelBeanJson.rewardCount;
        }
        return AchieveLevelBean.create(level, levelBeanJson.value, hints, colors, bombs, levelAsset);
    }

    @Nullable
    static Map<Integer, AchieveLevelBean[]> loadAchievements() {
        InputStream stream = null;
        final LocalData localData;
        try {
            stream = App.application.getResources().openRawResource(R.raw.achievement);
            final InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            localData = JsonUtils.getGson().fromJson(reader, LocalData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure, so the stream is closed before either return.
            IoUtils.closeQuietly(stream);
        }
        if (localData == null) {
            return null;
        }
        final Map<Integer, AchieveLevelBean[]> ret = new HashMap<>(AchieveIds.types.length);
        for (Achieve byType : localData.achieves) {
            final int type = byType.type;
            AchieveLevelBean[] beans = new AchieveLevelBean[byType.levels.length];
            ret.put(type, beans);
            // The level number passed to the bean and to AchieveAsset.of is the index within the
            // list, not a value read from the JSON.
            for (int level = 0; level < beans.length; level++) {
                AchieveAsset asset = AchieveAsset.of(type, level);
                beans[level] = toLevelBean(level, byType.levels[level], asset);
            }
        }
        return ret;
    }

    @Keep
    public static class LocalData {
        @SerializedName("achievement")
        Achieve[] achieves;
    }

    @Keep
    public static class Achieve {
        @SerializedName("list")
        Level[] levels;
        @SerializedName("type")
        int type;
    }

    @Keep
    public static class Level {
        @SerializedName("target_value")
        int value;
        @SerializedName("rewardCount")
        int rewardCount;
        @SerializedName("rewardType")
        String rewardType;
    }
}
