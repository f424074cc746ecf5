/*
 * Supplies the two works pages: page 0 gets a MeItemFragment with from = 1, listing all works, and
 * page 1 gets one with from = 2, listing works in progress. Titles are read from tabTitles by
 * position, so the page count must stay within its two entries.
 */
package com.minovex.sandbox.ui.me;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MePagerAdapter extends FragmentStatePagerAdapter {
    private int[] tabTitles = {R.string.my_tab_all, R.string.my_tab_in_progress};

    public MePagerAdapter(FragmentManager fg) {
        super(fg);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? MeItemFragment.newInstance(1) : MeItemFragment.newInstance(2);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return App.context.getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
