/*
 * Each instance is keyed by its From name, so its stored values live under "<name>-config",
 * "<name>-result" and "<name>-keep_hitting". A caller saves a config, calls calculate with the
 * user's tags and saves the returned AbFinalData; getConfig and getResult read them back later.
 * Dyeing and logging are chosen through chained setters before calculate, and dyed tags persist
 * across launches through markKeepHittingDyeing.
 */
package com.drarania.abcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.util.AbTestUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Places a user in experiment groups and keeps the configuration and the result of one caller
 * (From) on disk.
 *
 * <p>For each experiment whose user tags match, the group is: the group whose id equals the
 * group id a tester forced; else, with dyeing on, the group whose tag the user was dyed with
 * (markKeepHittingDyeing), so an exposed user keeps the group when percentages change; else the
 * group holding the user's bucket, where bucket = first 8 hex digits of
 * md5(installId + ":" + experimentId) mod 100 and group i holds the buckets from the sum of the
 * percents before it up to that sum plus its own percent. A bucket past every group leaves the
 * user out of the experiment. Parameters: the config's "params", then the chosen groups' params in
 * experiment order, later ones winning.
 */
public class AbCenterHelper {
    private static final String TAG = "AbCenter";

    private final Context mContext;
    private final From mFrom;
    private boolean mDyeing;
    private boolean mShowLog;

    public AbCenterHelper(Context context, From from) {
        mContext = context.getApplicationContext();
        mFrom = from;
        AbUserTagManager.get().init(mContext);
    }

    public AbCenterHelper setDyeing(boolean dyeing) {
        mDyeing = dyeing;
        return this;
    }

    public AbCenterHelper setShowLog(boolean showLog) {
        mShowLog = showLog;
        return this;
    }

    private String key(String name) {
        // Example: ABTEST_SDK and "config" give "abtest_sdk-config".
        return mFrom.getName() + "-" + name;
    }

    /** Keeps the user in the groups of these tags ("|"-separated) from now on. */
    public synchronized void markKeepHittingDyeing(String key, String tagSet) {
        Set<String> tags = getKeepHittingTags();
        boolean changed = false;
        // New tags are merged into the stored set, which keeps insertion order and skips
        // duplicates; nothing is written when every tag was already there. The key argument is
        // used only in the log line.
        for (String tag : splitTags(tagSet)) {
            changed |= tags.add(tag);
        }
        if (changed) {
            AbCenterSharedUtil.setStringValue(mContext, key("keep_hitting"), new JSONArray(tags).toString());
            if (mShowLog) {
                Log.d(TAG, "keep hitting " + tagSet + " for " + key);
            }
        }
    }

    private Set<String> getKeepHittingTags() {
        Set<String> tags = new LinkedHashSet<>();
        try {
            String stored = AbCenterSharedUtil.getStringValue(mContext, key("keep_hitting"));
            // A missing value reads as an empty array; a parse error yields whatever tags were
            // read before it, never an exception.
            JSONArray array = new JSONArray(stored == null ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        return tags;
    }

    /** The configuration last saved, or null. */
    public AbFullConfig getConfig() {
        return AbFullConfig.getFromJson(AbCenterSharedUtil.getStringValue(mContext, key("config")));
    }

    public void saveConfig(String configJson) {
        AbCenterSharedUtil.setStringValue(mContext, key("config"), configJson);
    }

    /** The result last saved, or null. */
    public AbFinalData getResult() {
        return AbFinalData.fromJson(AbCenterSharedUtil.getStringValue(mContext, key("result")));
    }

    public void saveResult(AbFinalData result) {
        AbCenterSharedUtil.setStringValue(mContext, key("result"), result.toJson());
    }

    /** Ids of the experiments the tags match, plus the forced group id, e.g. "exp1,exp3|group=exp1_b". */
    public String getUserTagArea(AbFullConfig config, AbUserTagData tags) {
        List<String> ids = new ArrayList<>();
        for (AbFullConfig.Experiment experiment : config.getExperiments()) {
            // Sorting makes the same set of matching experiments give the same string whatever the
            // config order.
            if (experiment.matches(tags)) {
                ids.add(experiment.getId());
            }
        }
        Collections.sort(ids);
        return TextUtils.join(",", ids) + "|group=" + tags.getGroupId();
    }

    public AbFinalData calculate(AbFullConfig config, AbUserTagData tags) {
        // A new map, so the puts below leave the config's own params map unchanged.
        Map<String, Object> data = new LinkedHashMap<>(config.getParams());
        Map<String, Object> publishData = new LinkedHashMap<>();
        Map<String, String> paramTags = new LinkedHashMap<>();
        // Without dyeing the empty set makes the dyed-tag pass of chooseGroup match nothing.
        Set<String> keepHitting = mDyeing ? getKeepHittingTags() : Collections.emptySet();
        String installId = AbCenterUtil.getInstallId(mContext);
        for (AbFullConfig.Experiment experiment : config.getExperiments()) {
            if (!experiment.matches(tags)) {
                continue;
            }
            AbFullConfig.Group group = chooseGroup(experiment, tags.getGroupId(), keepHitting, installId);
            if (group == null) {
                continue;
            }
            // A later experiment setting the same key also replaces its tag, and publishData
            // follows the last writer, so a non-published experiment removes a key that an earlier
            // published one added.
            for (Map.Entry<String, Object> param : group.getParams().entrySet()) {
                data.put(param.getKey(), param.getValue());
                paramTags.put(param.getKey(), group.getTag());
                if (experiment.isPublish()) {
                    publishData.put(param.getKey(), param.getValue());
                } else {
                    publishData.remove(param.getKey());
                }
            }
        }
        AbFinalData result = new AbFinalData(config.getVersionCode(), data, publishData, paramTags,
                getUserTagArea(config, tags));
        if (mShowLog) {
            Log.d(TAG, mFrom.getName() + " result for " + tags + ": " + result.toJson());
        }
        return result;
    }

    private static AbFullConfig.Group chooseGroup(AbFullConfig.Experiment experiment, String groupId,
                                                  Set<String> keepHitting, String installId) {
        for (AbFullConfig.Group group : experiment.getGroups()) {
            if (!TextUtils.isEmpty(groupId) && groupId.equals(group.getId())) {
                return group;
            }
        }
        for (AbFullConfig.Group group : experiment.getGroups()) {
            if (!TextUtils.isEmpty(group.getTag()) && keepHitting.contains(group.getTag())) {
                return group;
            }
        }
        int bucket = bucket(installId, experiment.getId());
        int upper = 0;
        for (AbFullConfig.Group group : experiment.getGroups()) {
            // Negative percents count as zero. Example: percents 30 and 50 give buckets 0-29 and
            // 30-79, and bucket 85 returns null.
            upper += Math.max(0, group.getPercent());
            if (bucket < upper) {
                return group;
            }
        }
        return null;
    }

    /** 0..99, the same for one install and experiment on every launch. */
    public static int bucket(String installId, String experimentId) {
        String md5 = AbTestUtil.md5(installId + ":" + experimentId);
        // Eight hex digits are at most 2^32 - 1 and fit a long without sign issues, so the result
        // is 0..99; for example, the prefix "0000012c" is 300, which gives bucket 0.
        return (int) (Long.parseLong(md5.substring(0, 8), 16) % 100);
    }

    /** "a|b" gives [a, b]; empty parts are skipped. */
    public static List<String> splitTags(String tagSet) {
        List<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(tagSet)) {
            // Example: "a||b|" gives [a, b]; split drops the trailing empty part and the check
            // drops the inner one.
            for (String tag : tagSet.split("\\|")) {
                if (!tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    public enum From {
        /**
         * The name prefixes every stored key, so a different name would read none of the data
         * saved under this one.
         */
        ABTEST_SDK("abtest_sdk");

        private final String name;

        From(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
