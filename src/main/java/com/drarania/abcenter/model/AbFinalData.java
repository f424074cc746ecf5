/*
 * Evaluation results are written to JSON and read back. toJson serialises the object with the
 * shared Gson instance, which uses the field names as keys. fromJson reads those same keys with
 * org.json, so renaming a field breaks reading of stored text. Missing keys read as zero, empty
 * maps or an empty string rather than failing.
 */
package com.drarania.abcenter.model;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters one user gets from one configuration: data holds every parameter, publishData
 * those set by running experiments, paramTags the group tag behind each experiment parameter,
 * userTagArea which experiments the user's tags matched.
 */
public class AbFinalData {
    private long versionCode;
    private Map<String, Object> data = new LinkedHashMap<>();
    private Map<String, Object> publishData = new LinkedHashMap<>();
    private Map<String, String> paramTags = new LinkedHashMap<>();
    private String userTagArea = "";

    public AbFinalData(long versionCode, Map<String, Object> data, Map<String, Object> publishData,
                       Map<String, String> paramTags, String userTagArea) {
        this.versionCode = versionCode;
        // The maps are stored as passed in, not copied, so later changes by the caller show
        // through the getters.
        this.data = data;
        this.publishData = publishData;
        this.paramTags = paramTags;
        this.userTagArea = userTagArea;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, Object> getPublishData() {
        return publishData;
    }

    public Map<String, String> getParamTags() {
        return paramTags;
    }

    public String getUserTagArea() {
        return userTagArea;
    }

    public String toJson() {
        return AbCenterUtil.getGson().toJson(this);
    }

    /** Null for null, empty or malformed text. Numbers keep their Integer/Long/Double kind. */
    public static AbFinalData fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> tags = new LinkedHashMap<>();
            // A missing paramTags key gives null from optJSONObject, which toMap turns into an
            // empty map. Each value goes through String.valueOf, so a numeric tag 1001 is read
            // back as "1001".
            for (Map.Entry<String, Object> e : AbCenterUtil.toMap(object.optJSONObject("paramTags")).entrySet()) {
                tags.put(e.getKey(), String.valueOf(e.getValue()));
            }
            // optLong gives 0 when versionCode is missing or not a number.
            return new AbFinalData(object.optLong("versionCode"),
                    AbCenterUtil.toMap(object.optJSONObject("data")),
                    AbCenterUtil.toMap(object.optJSONObject("publishData")),
                    tags, object.optString("userTagArea", ""));
        } catch (Exception e) {
            return null;
        }
    }
}
