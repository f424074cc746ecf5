/*
 * Serves a caller-supplied list of fragments as pages in list order; the page count is 0 while
 * that list is null, and every page title is empty.
 */
package com.minovex.sandbox.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.common.ui.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fg, List<BaseFragment> items) {
        super(fg);
        fragments = items;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
