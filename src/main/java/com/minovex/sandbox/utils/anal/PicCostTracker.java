/*
 * Keeps per-picture counts of hints, bombs and buckets used and reports them on request. Each
 * picture id is a key in a private SharedPreferences file whose value is a JSON CostRecord. An
 * increment loads the record, bumps one field and writes it back with commit. The public methods
 * only queue these steps on EventLogger.executor, so reading, updating and reporting happen there,
 * not on the caller's thread.
 */
package com.minovex.sandbox.utils.anal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.JsonUtils;

import app.core2.EventLogger;

public class PicCostTracker {

    /**
     * Created lazily by getPrefs and then reused for every later call.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.application.getSharedPreferences("edit_color_cost_goods", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * A missing key yields a fresh record with every count at zero, so the first increment for a
     * picture stores 1.
     */
    private static CostRecord loadRecord(SharedPreferences prefs, String id) {
        String json = prefs.getString(id, null);
        if (json == null) {
            return new CostRecord();
        }
        return JsonUtils.fromJson(json, CostRecord.class);
    }

    private static void incrementBombCount(String id) {
        SharedPreferences prefs = getPrefs();
        CostRecord record = loadRecord(prefs, id);
        record.bombCount++;
        saveRecord(prefs, id, record);
    }

    private static void incrementBucketCount(String id) {
        SharedPreferences prefs = getPrefs();
        CostRecord record = loadRecord(prefs, id);
        record.bucketCount++;
        saveRecord(prefs, id, record);
    }

    private static void incrementHintCount(String id) {
        SharedPreferences prefs = getPrefs();
        CostRecord record = loadRecord(prefs, id);
        record.hintCount++;
        saveRecord(prefs, id, record);
    }

    /**
     * Reads the record without writing it and adds a "p_" prefix to the id for the action. Picture
     * "12" with 3 hints is sent as event "pic_cost_hint", action "p_12", parameter "3", followed
     * by the bomb and bucket events in that order.
     */
    private static void reportCosts(String id) {
        CostRecord record = loadRecord(getPrefs(), id);
        id = "p_" + id;
        EventLogger.logEventWithParams("pic_cost_hint", id, String.valueOf(record.hintCount));
        EventLogger.logEventWithParams("pic_cost_bomb", id, String.valueOf(record.bombCount));
        EventLogger.logEventWithParams("pic_cost_bucket", id, String.valueOf(record.bucketCount));
    }

    /**
     * commit writes synchronously, so the updated record is stored before the task finishes. This
     * method is reached only from tasks queued on EventLogger.executor.
     */
    @SuppressLint("ApplySharedPref")
    private static void saveRecord(SharedPreferences prefs, String id, CostRecord record) {
        prefs.edit()
             .putString(id, JsonUtils.toJson(record))
             .commit();
    }

    /**
     * Returns at once; the id is captured by the lambda and later used unchanged as the
     * preferences key.
     */
    public static void incrementBombCountAsync(String id) {
        Runnable task = () -> incrementBombCount(id);
        EventLogger.executor.submit(task);
    }

    public static void incrementBucketCountAsync(String id) {
        Runnable task = () -> incrementBucketCount(id);
        EventLogger.executor.submit(task);
    }

    public static void incrementHintCountAsync(String id) {
        Runnable task = () -> incrementHintCount(id);
        EventLogger.executor.submit(task);
    }

    public static void reportCostsAsync(String id) {
        Runnable task = () -> reportCosts(id);
        EventLogger.executor.submit(task);
    }

    /**
     * Gson stores the fields under the short keys h, b and k. Renaming the Java fields keeps
     * stored data readable, but a changed key would load old records with that count at zero.
     */
    static class CostRecord {
        @SerializedName("h")
        int hintCount;

        @SerializedName("b")
        int bombCount;

        @SerializedName("k")
        int bucketCount;
    }
}
