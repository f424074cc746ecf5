/*
 * Supplies the two pages of the my-work pager: position 0 is the in-progress list (page type 2),
 * any other position the finished list (type 3), with titles taken from tabTitles.
 */
package app.mywork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.sandbox.App;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MyWorkPagerAdapter extends FragmentStatePagerAdapter {

    private int[] tabTitles = { R.string.my_tab_in_progress, R.string.my_tab_finished };

    public MyWorkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        if (position == 0) {
            f = MyWorkListFragment.newInstance(2);
        } else {
            f = MyWorkListFragment.newInstance(3);
        }
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabTitles directly, so only positions 0 and 1, matching getCount, are valid.
        return App.application.getString(tabTitles[position]);
    }
}
