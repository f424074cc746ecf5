/*
 * Supplies a view pager with one page fragment per PixelCategory, using BonusDetailsFragment for
 * bonus categories and CategoryDetailsFragment for the rest. Each page receives its category
 * serialized to JSON under "pixel_category". The list is replaced as a whole through
 * setCategories, and after notifyDataSetChanged every page is rebuilt.
 */
package com.minovex.sandbox.ui.square;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.ui.category.BonusDetailsFragment;
import com.minovex.sandbox.ui.category.CategoryDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so getCount is 0 and the pager shows no pages until setCategories is called.
     */
    private List<PixelCategory> categories = new ArrayList<>();

    public SquareAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setCategories(List<PixelCategory> categories) {
        // Keeps the caller's list reference as is; the pager only sees the change after
        // notifyDataSetChanged.
        this.categories = categories;
    }

    public List<PixelCategory> getCategories() {
        return categories;
    }

    @Override
    public Fragment getItem(int i) {
        PixelCategory pixelCategory = categories.get(i);
        // Both branches build the same bundle; only the fragment class differs by the bonus flag.
        if (pixelCategory.isBonus()) {
            Bundle bundle = new Bundle();
            bundle.putString("pixel_category", JsonUtil.toJson(categories.get(i)));
            return BonusDetailsFragment.newInstance(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pixel_category", JsonUtil.toJson(categories.get(i)));
            return CategoryDetailsFragment.newInstance(bundle);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing page as gone, so after notifyDataSetChanged the state
        // adapter destroys and recreates all pages from the current list.
        return POSITION_NONE;
    }

}
