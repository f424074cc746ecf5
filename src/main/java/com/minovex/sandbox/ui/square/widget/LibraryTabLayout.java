/*
 * Tab strip over a ViewPager that also keeps the list of categories the tabs were built for, so
 * tab code can read it back through getCategoryList.
 */
package com.minovex.sandbox.ui.square.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

public class LibraryTabLayout extends SmartTabLayout {
    private List<PixelCategory> categories;

    public LibraryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPagerWithCategories(ViewPager viewPager, List<PixelCategory> categories) {
        // Stored before setViewPager so the list is already in place when the strip builds its
        // tabs from the pager.
        this.categories = categories;
        setViewPager(viewPager);
    }

    public List<PixelCategory> getCategoryList() {
        return categories;
    }
}
