/*
 * Keeps two per-key tag maps for the dyeing flow. cacheDyeingTag records the tag AbDataManager
 * reports for a key when it is read; cacheLastDyeingTag records the tag set the key was last dyed
 * with and writes the whole map to shared storage as JSON. init reloads that stored map, so it
 * must run before last dyeing tags are looked up. readTags lives only in memory and starts empty
 * each launch.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tags per parameter key: the tag a key had when the app last read it (needed to dye it), and
 * the tag it was last dyed with (kept on disk).
 */
public class AbTagManager {
    private static final String KEY_LAST_DYEING = "abtest-last_dyeing_tag";

    /**
     * ConcurrentHashMap rejects null keys and values, which is why cacheDyeingTag checks both
     * before put.
     */
    private final Map<String, String> readTags = new ConcurrentHashMap<>();
    private final Map<String, String> lastDyeingTags = new ConcurrentHashMap<>();
    private Context context;

    private AbTagManager() {
    }

    public static AbTagManager get() {
        return Holder.instance;
    }

    public void init(AbInitParams params) {
        // Only the application context is kept; getContext() must be non-null here, as
        // checkNecessaryParams requires.
        context = params.getContext().getApplicationContext();
        // Any failure while parsing the stored JSON is swallowed, leaving the map with the entries
        // put before the failure, so init never throws for bad storage.
        try {
            String stored = AbCenterSharedUtil.getStringValue(context, KEY_LAST_DYEING);
            if (!TextUtils.isEmpty(stored)) {
                // String.valueOf turns each stored value back into text, so a non-string JSON
                // value such as a number comes back in its text form.
                for (Map.Entry<String, Object> e : AbCenterUtil.toMap(new JSONObject(stored)).entrySet()) {
                    lastDyeingTags.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** A key no experiment sets has no tag and is not cached. */
    public void cacheDyeingTag(String key) {
        if (key == null) {
            return;
        }
        String tag = AbDataManager.get().getTagFromParamsKey(key);
        if (!TextUtils.isEmpty(tag)) {
            // An existing entry is overwritten, so the map holds the tag from the latest read.
            readTags.put(key, tag);
        }
    }

    /**
     * Only the keys are used; the map's values are ignored.
     */
    public void cacheDyeingTag(Map<String, Object> experiments) {
        if (experiments != null) {
            for (String key : experiments.keySet()) {
                cacheDyeingTag(key);
            }
        }
    }

    public String getCacheDyeingTag(String key) {
        return readTags.get(key);
    }

    public String getLastDyeingTag(String key) {
        return lastDyeingTags.get(key);
    }

    public void cacheLastDyeingTag(String key, String tagSet) {
        lastDyeingTags.put(key, tagSet);
        // Before init, context is null and the tag is kept in memory only; after init every call
        // rewrites the whole map, not just the changed key.
        if (context != null) {
            AbCenterSharedUtil.setStringValue(context, KEY_LAST_DYEING, new JSONObject(lastDyeingTags).toString());
        }
    }

    private static final class Holder {
        private static final AbTagManager instance = new AbTagManager();
    }
}
