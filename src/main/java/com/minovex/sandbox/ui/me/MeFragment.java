/*
 * Hosts the two work-list tabs built by MePagerAdapter under a toolbar whose menu opens settings.
 * Page changes are broadcast as TabChangedEvent: page 0 maps to tab 1 and any other page to tab 2,
 * matching the from argument each MeItemFragment is created with. Those events are what make the
 * child pages build their lists. On becoming visible it logs a show event, may play a one-time
 * long-press tip, and posts one delayed TabChangedEvent for the page already on screen.
 */
package com.minovex.sandbox.ui.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.common.event.TabChangedEvent;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.common.widget.ScrollableViewPager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.ui.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment {

    private View rootView;
    private ScrollableViewPager viewPager;
    private MePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private boolean longTouchTipShown;
    private TextView longTouchTip;
    private boolean wasStopped;
    private boolean shownReported;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_work, container, false);
        setupToolbar();
        setupViewPager();
        longTouchTipShown = PrefsUtil.getBoolean("key_me_long_touch_tip", false);
        longTouchTip = (TextView) rootView.findViewById(R.id.tipLongTouch);
        return rootView;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.activity_toolbar);

        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    /**
     * Every menu item opens the settings screen; returning false leaves the click unconsumed.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        SettingActivity.start(getActivity(), false, false);
        return false;
    }

    private void setupViewPager() {
        viewPager = (ScrollableViewPager) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new MePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                EventBus.getDefault().post(new TabChangedEvent(i == 0 ? 1 : 2));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The tip plays only while the persisted flag is unset and the local list holds at least one
     * work. It fades in after 600 ms over 350 ms, stays 4 s, then fades out over 350 ms, and the
     * flag is saved at once. Any exception here is printed, and the tab report below still runs.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        try {
            Analytics.sendEvent(Analytics.CATEGORY_ME, Analytics.ACTION_ME, "show");
            if (!longTouchTipShown && LocalPixelDataManager.getInstance().getData().getMeList().size() > 0) {
                longTouchTipShown = true;
                longTouchTip.animate().alpha(1).setStartDelay(600).setDuration(350).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        longTouchTip.animate().alpha(0).setDuration(350).setInterpolator(new AccelerateInterpolator()).setStartDelay(4000)
                                .start();
                    }
                }).start();
                PrefsUtil.putBoolean("key_me_long_touch_tip", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Several onVisible calls may each schedule a report before the first runs, so
        // reportTabShown checks shownReported again. Only the first posts, and only while the
        // fragment is alive. Child lists need this event because they build themselves only on a
        // TabChangedEvent.
        if (!shownReported) {
            App.handler.postDelayed(this::reportTabShown, 300);
        }
    }

    private void reportTabShown() {
        if (!shownReported && FragmentUtils.isAlive(this)) {
            shownReported = true;
            EventBus.getDefault().post(new TabChangedEvent(viewPager.getCurrentItem() == 0 ? 1 : 2));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The show event is repeated only when coming back from onStop while this is the visible
        // page. The first start sends nothing here and leaves that to onVisible.
        if (wasStopped && getUserVisibleHint()) {
            Analytics.sendEvent(Analytics.CATEGORY_ME, Analytics.ACTION_ME, "show");
        }
        wasStopped = false;
    }
}
