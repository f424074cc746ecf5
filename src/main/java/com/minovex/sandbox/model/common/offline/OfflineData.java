/*
 * Holds one parsed offline content bundle: categories, A/B test groups, images, daily entries,
 * packs and jigsaw themes. Only the category list gets processing here, through
 * getVersionFilteredCateList, which keeps the categories whose Android version range admits a
 * fixed app version.
 */
package com.minovex.sandbox.model.common.offline;

import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.VersionUtils;

public class OfflineData {

    private static final boolean FILTER_CATELIST_VERSION = true;

    protected List<OfflineData_Category> cateList;

    public Map<String, OfflineData_AbGroup> ABTest;

    public Map<String, PixelImage> imageDict;

    public Map<String, String> daily;

    public Map<String, PixelPack> packDict;

    public List<ThemeJsonData> jigsaw_themes;

    /**
     * Returns null when no categories were loaded, and cateList itself if the fixed version fails
     * to parse. Otherwise it returns a new list, so adding to or removing from the result leaves
     * cateList unchanged.
     */
    public List<OfflineData_Category> getVersionFilteredCateList() {
        if (cateList == null) {
            return null;
        }
        int[] vers = VersionUtils.parseVersion("3.44.0");
        if (vers == null) {
            return cateList;
        }
        List<OfflineData_Category> res = new ArrayList<>();
        for (OfflineData_Category category : cateList) {
            if (VersionUtils.isInRange(vers, category.android_min_version, category.android_max_version)) {
                res.add(category);
            }
        }
        return res;
    }
}
