/*
 * Holds the category list parsed from JSON and hides bonus categories unless a preference flag is
 * set.
 */
package com.minovex.sandbox.model.square;

import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareData {
    private List<PixelCategory> categoryList;

    public SquareData() {}

    /**
     * Any parse failure yields null rather than an exception, so callers must check for null.
     */
    public static SquareData fromJson(String json) {
        try {
            return JsonUtils.fromJson(json, SquareData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call re-reads the flag and returns a new list, so a caller can change the result
     * without touching the stored list. For example, categories [A, bonus B, C] give [A, C] when
     * the flag is off.
     */
    public List<PixelCategory> getCategoryList() {
        if (PreferenceUtils.getBoolean2("key_show_bonus_category", false)) {
            return new ArrayList<>(categoryList);
        }
        List<PixelCategory> categories = new ArrayList<>();
        for (PixelCategory category : categoryList) {
            if (category.isBonus()) {
                continue;
            }
            categories.add(category);
        }
        return categories;
    }

    public SquareData(List<PixelCategory> categoryList) {
        this.categoryList = categoryList;
    }
}
