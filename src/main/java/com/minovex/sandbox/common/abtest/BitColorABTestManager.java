/*
 * Keeps a process-wide singleton that holds the latest experiment map as a JSONObject and mirrors
 * it, with the group id, into shared preferences. init must run before update for values to be
 * stored; an update before init changes only the in-memory copy. Readers fetch the raw value under
 * the object's lock and then coerce it. Booleans accept true/false, non-zero numbers and the
 * strings "true" or "1"; ints accept numbers or numeric strings; strings reject nested objects.
 * Each named accessor maps one fixed experiment key to one of these readers.
 */
package com.minovex.sandbox.common.abtest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's A/B test values, one entry per experiment key. The values arrive through update (from
 * the A/B test centre) and are kept in the "bitcolor_abtest" preferences, so they hold across
 * launches. A key with no value reads as its control value: false, 0 or null.
 */
public class BitColorABTestManager {
    private static final String PREF_NAME = "bitcolor_abtest";
    private static final String KEY_EXPERIMENTS = "experiments";
    private static final String KEY_GROUP_ID = "group_id";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BitColorABTestManager instance;

    private SharedPreferences prefs;
    /**
     * Starts empty, so every reader returns its control value until init or update fills it.
     */
    private JSONObject experiments = new JSONObject();
    private String groupId;

    private BitColorABTestManager() {
    }

    public static BitColorABTestManager getInstance() {
        if (instance == null) {
            synchronized (BitColorABTestManager.class) {
                if (instance == null) {
                    instance = new BitColorABTestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the stored values. Stored text that no longer parses is dropped, leaving every
     * experiment at its control value. The debug flag is not used by this manager.
     */
    public synchronized void init(Application application, boolean debug) {
        prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        groupId = prefs.getString(KEY_GROUP_ID, null);
        String stored = prefs.getString(KEY_EXPERIMENTS, null);
        if (stored != null) {
            try {
                experiments = new JSONObject(stored);
            } catch (JSONException e) {
                experiments = new JSONObject();
            }
        }
    }

    /**
     * Replaces the group id and every experiment value, and stores them for the next launch.
     */
    public synchronized void update(@Nullable String groupId, Map<String, ?> values) {
        this.groupId = groupId;
        // Builds a fresh object from the map, so keys absent from the new map disappear rather
        // than keeping old values.
        experiments = new JSONObject(values);
        // Without prefs (update before init) the values live only in memory and are lost on the
        // next launch.
        if (prefs != null) {
            prefs.edit()
                    .putString(KEY_GROUP_ID, groupId)
                    .putString(KEY_EXPERIMENTS, experiments.toString())
                    .apply();
        }
    }

    /**
     * This is the only read of experiments and it holds the lock; the coercion helpers work on the
     * returned value outside the lock.
     */
    private synchronized Object value(String key) {
        return experiments.opt(key);
    }

    private static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Doubles are truncated first, so 0.5 reads as false and 1.9 as true.
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Only "true" in any letter case or exactly "1" count; "yes" or "2" read as false.
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    private int readInt(String key) {
        Object v = value(key);
        if (v instanceof Number) {
            // Fractional values are truncated, e.g. 2.7 gives 2.
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                // Whitespace is trimmed, so " 3 " gives 3, while "3.0" fails to parse and falls
                // through to 0.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    @Nullable
    private String readString(String key) {
        Object v = value(key);
        // JSON null and nested objects read as null; arrays, numbers and booleans become their
        // text, e.g. 5 becomes "5".
        return v == null || v == JSONObject.NULL || v instanceof JSONObject ? null : String.valueOf(v);
    }

    public boolean getBoolean(String key) {
        return toBoolean(value(key));
    }

    /**
     * Reads one parameter of an experiment whose value is an object, e.g. {"group": true}.
     */
    public boolean getBoolean(String key, String param) {
        Object v = value(key);
        // A non-object value, such as a plain true, reads as false here even though
        // getBoolean(key) would return true for it.
        return v instanceof JSONObject && toBoolean(((JSONObject) v).opt(param));
    }

    @Nullable
    public String getString(String key, String param) {
        Object v = value(key);
        if (!(v instanceof JSONObject)) {
            return null;
        }
        Object p = ((JSONObject) v).opt(param);
        return p == null || p == JSONObject.NULL ? null : String.valueOf(p);
    }

    @Nullable
    public synchronized String getGroupId() {
        return groupId;
    }

    /**
     * The user's group for the new-user content plan; the offline content falls back to its
     * "default" group when this is null or unknown.
     */
    @Nullable
    public String getNewUserTest() {
        return readString("new_user_test");
    }

    public boolean adProp() {
        return getBoolean("ad_prop");
    }

    public boolean autoMagnify2() {
        return getBoolean("auto_magnify2");
    }

    @Nullable
    public String colorballEnergy() {
        return readString("colorball_energy");
    }

    @Nullable
    public String colorballWay() {
        return readString("colorball_way");
    }

    public boolean doubleClkGuide() {
        return getBoolean("double_clk_guide");
    }

    /**
     * 0 turns the reward dialog after a finished picture off.
     */
    public int finishRewardCount() {
        return readInt("finish_reward_count");
    }

    /**
     * 0 turns the free hints for new users off.
     */
    public int infinityHintPics() {
        return readInt("infinity_hint_pics");
    }

    public boolean isAddFloatDrag() {
        return getBoolean("add_float_drag");
    }

    public boolean isPlayPushSound() {
        return getBoolean("play_push_sound");
    }

    public boolean isShowColorEffectTest() {
        return getBoolean("show_color_effect");
    }

    public boolean isShowMessageNums() {
        return getBoolean("show_message_nums");
    }

    public boolean isShowZoomLongGuide() {
        return getBoolean("show_zoom_long_guide");
    }

    public boolean isTurntableShowA() {
        // Compared case-insensitively, so "A" also matches; an absent value matches neither A nor
        // B.
        return "a".equalsIgnoreCase(readString("turntable_show"));
    }

    public boolean isTurntableShowB() {
        return "b".equalsIgnoreCase(readString("turntable_show"));
    }

    public boolean local3d() {
        return getBoolean("local_3d");
    }

    public boolean longPressFeedback() {
        return getBoolean("long_press_feedback");
    }

    public boolean newDailyTask() {
        return getBoolean("new_daily_task");
    }

    public boolean newDailyTaskPlanA() {
        return "a".equalsIgnoreCase(readString("new_daily_task_plan"));
    }

    public boolean newDailyTaskPlanB() {
        return "b".equalsIgnoreCase(readString("new_daily_task_plan"));
    }

    public boolean newProgress() {
        return getBoolean("new_progress");
    }

    public boolean openProp() {
        return getBoolean("open_prop");
    }

    public boolean pictureReduce() {
        return getBoolean("picture_reduce");
    }

    public boolean pixelFilter() {
        return getBoolean("pixel_filter");
    }

    public boolean removeDailyPush1() {
        return getBoolean("remove_daily_push1");
    }

    @Nullable
    public String survey_pic() {
        return readString("survey_pic");
    }

    @Nullable
    public String survey_qDay() {
        return readString("survey_qday");
    }

    @Nullable
    public String survey_qLink() {
        return readString("survey_qlink");
    }

    public boolean turntable() {
        return getBoolean("turntable");
    }

    /**
     * Comma-separated percentages, one per turntable reward, e.g. "40,30,20,10".
     */
    @Nullable
    public String turntableConfig() {
        // Returned as stored text; splitting and parsing the percentages is left to the caller.
        return readString("turntable_config");
    }
}
