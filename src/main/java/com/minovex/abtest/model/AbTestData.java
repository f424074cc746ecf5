/*
 * Holds one A/B result and the pool of tags the user has been dyed with. The constructor gathers
 * every tag the result's parameters carry into allTags, and create keeps only the pool tags still
 * found there. dyeing adds a key's tags and remembers them, so that a following
 * removeLastDyeingTag can take out the key's earlier tags without losing the ones just added.
 * getDyeingTag gives the string that deserializationDyeingTag reads back into a pool.
 */
package com.minovex.abtest.model;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.model.AbFinalData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One result as the app reads it, with the dyeing pool: the tags of the groups the user was
 * really exposed to. Tags are written sorted and joined by "|", e.g. "1001|2003".
 */
public class AbTestData {
    private final AbFinalData finalData;
    /**
     * TreeSets, so the joined strings always come out in sorted order, whatever order the tags
     * were added in.
     */
    private final Set<String> allTags = new TreeSet<>();
    private final Set<String> dyeingTags = new TreeSet<>();
    /**
     * Tags of the latest dyeing call. It is empty until the first call, so a removeLastDyeingTag
     * made before any dyeing removes every tag it lists.
     */
    private Set<String> lastDyed = Collections.emptySet();

    private AbTestData(AbFinalData finalData) {
        this.finalData = finalData;
        for (String tagSet : finalData.getParamTags().values()) {
            allTags.addAll(AbCenterHelper.splitTags(tagSet));
        }
        // Dropping the empty string keeps it out of allTags, so it can never pass create's filter
        // either.
        allTags.remove("");
    }

    /** Tags of the pool that the new result no longer assigns are dropped. */
    public static AbTestData create(AbFinalData finalData, Set<String> dyeingPool) {
        AbTestData data = new AbTestData(finalData);
        for (String tag : dyeingPool) {
            // Example: with pool {1001, 2003} and a result that assigns 1001 and 3005, dyeingTags
            // becomes {1001}.
            if (data.allTags.contains(tag)) {
                data.dyeingTags.add(tag);
            }
        }
        return data;
    }

    public static Set<String> deserializationDyeingTag(String serialized) {
        return new TreeSet<>(AbCenterHelper.splitTags(serialized));
    }

    public static String serializationDyeingTag(AbTestData data) {
        return data.getDyeingTag();
    }

    /** Adds the tags of tagSet to the pool; true when one was new. */
    public boolean dyeing(String key, String tagSet) {
        Set<String> tags = new HashSet<>(AbCenterHelper.splitTags(tagSet));
        lastDyed = tags;
        // addAll is true only when at least one of the tags was not in the pool yet.
        return dyeingTags.addAll(tags);
    }

    /** Takes the tags a key was dyed with before out of the pool, except those just dyed. */
    public void removeLastDyeingTag(String lastTagSet) {
        for (String tag : AbCenterHelper.splitTags(lastTagSet)) {
            // Example: a key dyed "1|2" before is now dyed "2|3". dyeing adds 3, then
            // removeLastDyeingTag("1|2") removes 1 but keeps 2. This works only when dyeing is
            // called first for the same key.
            if (!lastDyed.contains(tag)) {
                dyeingTags.remove(tag);
            }
        }
    }

    public String getDyeingTag() {
        return TextUtils.join("|", dyeingTags);
    }

    public String getAllTag() {
        return TextUtils.join("|", allTags);
    }

    public Map<String, Object> getData() {
        return finalData.getData();
    }

    public Map<String, Object> getPublishData() {
        return finalData.getPublishData();
    }

    /** "" for a parameter no experiment sets. */
    public String getTagFromParamsKey(String key) {
        String tag = finalData.getParamTags().get(key);
        return tag == null ? "" : tag;
    }
}
