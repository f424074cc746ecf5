/*
 * Parses one configuration and answers whether an experiment applies to a user. getFromJson builds
 * everything in one pass: the top-level params, then each experiment with its optional user-tag
 * limits and its groups. Any structural error discards the whole configuration and returns null,
 * for example an experiment without an id or an array entry that is not an object. Experiments and
 * groups keep the order they have in the text. Group percents are only stored here; matches checks
 * the tags alone.
 */
package com.drarania.abcenter.model;

import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.util.AbTestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One version of the A/B test configuration, as the server's "data" object holds it:
 * <pre>
 * {"versionCode": 3,
 *  "params": {"turntable": false},                      // values for every user
 *  "experiments": [{"id": "exp1", "publish": true,      // publish: still running
 *     "userTag": {"country": ["US", "GB"], "minFirstAppVersion": "3.40.0", "maxFirstAppVersion": "3.44.0"},
 *     "groups": [{"id": "exp1_a", "tag": "1001", "percent": 50, "params": {"turntable": true}},
 *                {"id": "exp1_b", "tag": "1002", "percent": 50, "params": {}}]}]}
 * </pre>
 * Every part but versionCode may be missing; a userTag part that is missing matches everyone.
 */
public class AbFullConfig {
    private long versionCode;
    /**
     * Remains the shared immutable empty map only for empty(); getFromJson always replaces it with
     * a fresh map.
     */
    private Map<String, Object> params = Collections.emptyMap();
    private final List<Experiment> experiments = new ArrayList<>();

    /** Null for null, empty or malformed text. */
    public static AbFullConfig getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AbFullConfig config = new AbFullConfig();
            // A text without versionCode still parses, as version 0.
            config.versionCode = object.optLong("versionCode", 0L);
            config.params = AbCenterUtil.toMap(object.optJSONObject("params"));
            JSONArray experiments = object.optJSONArray("experiments");
            // The null test in the loop condition makes a missing experiments array mean no
            // experiments instead of an error.
            for (int i = 0; experiments != null && i < experiments.length(); i++) {
                // getJSONObject throws when an entry is not an object; the catch then makes the
                // whole parse return null.
                JSONObject e = experiments.getJSONObject(i);
                Experiment experiment = new Experiment();
                // getString makes id required: one experiment without it fails the entire
                // configuration.
                experiment.id = e.getString("id");
                // A missing publish flag counts as running.
                experiment.publish = e.optBoolean("publish", true);
                JSONObject userTag = e.optJSONObject("userTag");
                if (userTag != null) {
                    JSONArray countries = userTag.optJSONArray("country");
                    for (int c = 0; countries != null && c < countries.length(); c++) {
                        // Stored upper-cased, with a fixed locale, and matches upper-cases the
                        // user's country the same way, so "us" matches "US". Locale.US avoids
                        // language-specific case rules such as the Turkish dotless i.
                        experiment.countries.add(countries.getString(c).toUpperCase(Locale.US));
                    }
                    // An empty bound means no limit; matches tests for emptiness before comparing.
                    experiment.minFirstAppVersion = userTag.optString("minFirstAppVersion", "");
                    experiment.maxFirstAppVersion = userTag.optString("maxFirstAppVersion", "");
                }
                JSONArray groups = e.optJSONArray("groups");
                for (int g = 0; groups != null && g < groups.length(); g++) {
                    JSONObject o = groups.getJSONObject(g);
                    Group group = new Group();
                    group.id = o.optString("id", "");
                    group.tag = o.optString("tag", "");
                    // A missing or non-numeric percent reads as 0.
                    group.percent = o.optInt("percent", 0);
                    group.params = AbCenterUtil.toMap(o.optJSONObject("params"));
                    experiment.groups.add(group);
                }
                config.experiments.add(experiment);
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /** The configuration with no experiments, used before any other is known. */
    public static AbFullConfig empty() {
        return new AbFullConfig();
    }

    public long getVersionCode() {
        return versionCode;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public List<Experiment> getExperiments() {
        return experiments;
    }

    /**
     * The fields are set only by getFromJson; an Experiment made any other way has publish false
     * and no limits.
     */
    public static class Experiment {
        private String id;
        private boolean publish;
        private final List<String> countries = new ArrayList<>();
        private String minFirstAppVersion = "";
        private String maxFirstAppVersion = "";
        private final List<Group> groups = new ArrayList<>();

        public String getId() {
            return id;
        }

        public boolean isPublish() {
            return publish;
        }

        public List<Group> getGroups() {
            return groups;
        }

        /**
         * Country must be listed (when a list is given) and the first app version must lie in
         * [min, max] (each bound only when given); versions compare field by field.
         */
        public boolean matches(AbUserTagData tags) {
            // Example with countries [US, GB]: user country "gb" passes, "FR" fails, and an empty
            // user country fails any non-empty list.
            if (!countries.isEmpty() && !countries.contains(tags.getCountry().toUpperCase(Locale.US))) {
                return false;
            }
            // Both sides pass through the same conversion before compareTo, so the string
            // comparison follows whatever order that conversion produces.
            String first = AbTestUtil.getVersionNameForCompare(tags.getFirstAppVersion());
            if (!TextUtils.isEmpty(minFirstAppVersion)
                    && first.compareTo(AbTestUtil.getVersionNameForCompare(minFirstAppVersion)) < 0) {
                return false;
            }
            // Both bounds are inclusive. With min 3.40.0 and max 3.44.0, a first version of 3.40.0
            // or 3.44.0 passes, and 3.39.0 or 3.45.0 fails.
            return TextUtils.isEmpty(maxFirstAppVersion)
                    || first.compareTo(AbTestUtil.getVersionNameForCompare(maxFirstAppVersion)) <= 0;
        }
    }

    /**
     * Missing id or tag read as empty strings; params is always a map after parsing, empty when
     * absent.
     */
    public static class Group {
        private String id;
        private String tag;
        private int percent;
        private Map<String, Object> params;

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public int getPercent() {
            return percent;
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }
}
