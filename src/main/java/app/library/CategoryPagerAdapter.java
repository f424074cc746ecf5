/*
 * Pager adapter that builds one list page per category, handing each page its category as JSON
 * plus its position in a Bundle under the same two keys. Categories flagged bonus go to a bonus
 * list fragment and all others to a plain category list fragment. The list is replaced whole
 * through setCategories, and because getItemPosition always answers POSITION_NONE, the pager
 * rebuilds every page after notifyDataSetChanged so that a new list takes effect.
 */
package app.library;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import app.bonus2.BonusListFragment;
import app.bonus2.CategoryListFragment;
import app.bonus2.ListItem;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts empty, so getCount is zero and no page is built before a list is set.
     */
    private List<PixelCategory> categories = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PixelCategory category = categories.get(position);
        // Clears the category's page list while it is serialized, so the bundle carries the
        // category without its pages. The shared object held in the list gets its pages back.
        List<? extends ListItem> pages = category.getPixelPages();
        category.setPixelPagesList(null);
        String json;
        try {
            json = JsonUtils.toJson(category);
        } finally {
            // Runs in finally so the pages are put back even when toJson throws.
            category.setPixelPagesList(pages);
        }

        // Both branches build the same bundle and differ only in the fragment type created.
        if (category.isBonus()) {
            Bundle bundle = new Bundle();
            bundle.putString("pixel_category", json);
            bundle.putInt("pixel_cate_pos", position);
            return BonusListFragment.newInstance(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pixel_category", json);
            bundle.putInt("pixel_cate_pos", position);
            return CategoryListFragment.newInstance(bundle);
        }
    }

    public List<PixelCategory> getCategories() {
        return categories;
    }

    /**
     * Stores the caller's list itself, so later changes to that list reach the pager; call
     * notifyDataSetChanged after setting it.
     */
    public void setCategories(List<PixelCategory> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
