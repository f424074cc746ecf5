/*
 * Shows a fixed list of VisibleFragment pages in a ViewPager through FragmentStatePagerAdapter,
 * with empty page titles.
 */
package app.ui.pager;

import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.common.ui.VisibleFragment;

import java.util.List;

/**
 * Pager适配器
 *
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private List<VisibleFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<VisibleFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is not asked for any position.
        return fragments != null ? fragments.size() : 0 ;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state, so fragment states are not restored when the
        // pager is recreated.
        return null;
    }
}
