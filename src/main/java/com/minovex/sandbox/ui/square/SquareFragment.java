/*
 * Shows a row of category tabs above a pager of category pages, which are filled once DataLoader
 * hands over SquareData, and keeps the tabs and the pager in step in both directions. The fragment
 * stays registered on EventBus from onCreate to onDestroy. Its handlers open the rate dialog when
 * an image is completed, jump to the first page or to the bonus tab, reapply the stored data, and
 * switch on the hide-completed setting once enough images are filled. A one-time tip about that
 * setting fades in when the fragment becomes visible or resumes. Analytics events record page
 * shows and category switches, and visibility hints are passed on to child pages.
 */
package com.minovex.sandbox.ui.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.utils.analytics.Analytics;
import text.EventFilter;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.event.BonusCategoryEvent;
import com.minovex.sandbox.common.event.BonusImageEvent;
import com.minovex.sandbox.common.event.CompletedMarkEvent;
import com.minovex.sandbox.common.event.ImageCompletedEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.event.SwitchToNewEvent;
import com.minovex.sandbox.common.loader.DataLoader;
import com.minovex.sandbox.common.ui.BaseLoadDataFragment;
import com.minovex.sandbox.common.widget.ScrollableViewPager;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.square.SquareData;
import com.minovex.sandbox.ui.activities.BonusGuideDialog;
import com.minovex.sandbox.ui.category.CategoryDetailsFragment;
import com.minovex.sandbox.ui.setting.RateHelper;
import com.minovex.sandbox.ui.setting.SettingActivity;
import com.minovex.sandbox.ui.setting.SettingFragment;
import com.minovex.sandbox.ui.square.widget.SquareTabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareFragment extends BaseLoadDataFragment {
    private ViewGroup rootView;
    private SquareTabLayout tabLayout;
    private SquareAdapter adapter;
    private ScrollableViewPager viewPager;
    private AppBarLayout appBarLayout;
    /**
     * The last data delivered by the loader, kept so that event handlers can push it to the tabs
     * and pager again later.
     */
    private SquareData squareData;
    /**
     * Set in onStop so that onStart logs a "show" only when returning from a stopped state, not on
     * the first start.
     */
    private boolean stopped;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_square, container, false);

        viewPager = rootView.findViewById(R.id.view_page_common_activity);
        // Keeps two pages on each side of the current one alive instead of the default one.
        viewPager.setOffscreenPageLimit(2);
        adapter = new SquareAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setDisableAnim(true);

        // initAppBarLayout looks up tabLayout itself, so it is safe to call before the lookup
        // below.
        initAppBarLayout();

        markBonusCategoryShown();

        tabLayout = rootView.findViewById(R.id.tabLayout);
        // A tab tap only moves the pager; the pager's onPageSelected then highlights the tab, so
        // both paths end in the same state.
        tabLayout.setListener(this::switchToPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentItem(position);
                // Requires the adapter's list to be set, which holds once pages exist because
                // getCount is 0 before that.
                logCategorySwitch(adapter.getCategories().get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return rootView;
    }

    private void switchToPage(int index, PixelCategory entity) {
        viewPager.setCurrentItem(index);
    }

    private void markBonusCategoryShown() {
        // Only a restriction level above 1 sets the flag; nothing in this fragment clears it.
        if (ColoringRestrictionChecker.getRestrictionLevel(getContext()) > 1) {
            PrefsUtil.putBoolean("key_show_bonus_category", true);
        }
    }

    private void initAppBarLayout() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        appBarLayout = rootView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Zero until the first callback, so minHeight doubles as an "already initialized"
            // marker for this listener.
            float minHeight, maxHeight;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();

                // The first callback loads the dimensions and uses the full height. Later
                // callbacks shrink the tabs by the collapse offset, which is 0 or negative: with
                // maxHeight 120px and verticalOffset -40 the tab height becomes 80px.
                if (minHeight == 0) {
                    minHeight = getResources().getDimension(R.dimen.square_toolbar_min_height);
                    maxHeight = getResources().getDimension(R.dimen.square_toolbar_max_height);
                    params.height = (int) maxHeight;
                } else {
                    params.height = (int) maxHeight + verticalOffset;
                }

                tabLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onLoadData() {

        DataLoader.getInstance().addLoadCallback(new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(Object data) {
                // The loader may call back after this fragment is detached or destroyed; the
                // callback is then ignored.
                if (!FragmentUtils.isAlive(SquareFragment.this)){
                    return;
                }

                squareData = (SquareData) data;
                applySquareData(squareData);
            }
        });
    }

    private void applySquareData(SquareData squareData) {
        // Event handlers can call this before any data has loaded, in which case nothing happens.
        if (squareData == null) {
            return;
        }
        List<PixelCategory> categories = squareData.getCategoryList();
        tabLayout.setCategoryList(categories);
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
        // Tells the base fragment that loading has finished.
        finishLoad(false);
        // Logs the first category as the page shown initially; this assumes the list has at least
        // one entry.
        logCategorySwitch(categories.get(0));
    }

    @Override
    protected void onVisible() {
        showHideCompletedTip();
        Analytics.logEvent(Analytics.category, Analytics.action, "show");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans the whole fragment life, including periods without a view, so
        // handlers check isAlive and null views before acting.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRateEvent(ImageCompletedEvent event) {
        if (FragmentUtils.isAlive(this)) {
            RateHelper.showRateDialog(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchToNewEvent(SwitchToNewEvent event) {
        if (FragmentUtils.isAlive(this)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBonusGuideDialogEvent(BonusCategoryEvent bonusCategoryEvent) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        // Pushes the stored category list to the tabs and pager again, rebuilding every page,
        // before the guide dialog opens.
        applySquareData(squareData);
        new BonusGuideDialog(getActivity()).show();
    }

    //切换到bonus tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewBonusImageEvent(BonusImageEvent bonusImageEvent) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        if (viewPager == null || tabLayout == null) {
            return;
        }

        applySquareData(squareData);
        List<PixelCategory> objects = tabLayout.getCategoryList();
        // Picks the first bonus category in tab order; if none exists the current page stays.
        for (int i = 0; i < objects.size(); i++) {
            PixelCategory category = objects.get(i);
            if (category.isBonus()) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Despite the name, this only creates a new instance.
     */
    public static SquareFragment initNetworkIndicator() {
        return new SquareFragment();
    }

    private void logCategorySwitch(PixelCategory entity) {

        String id = entity.getId();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", id);
        Analytics.logEvent(Analytics.category, Analytics.action, "category_switch", bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a show only when coming back from onStop while this fragment is the visible one.
        if (stopped && getUserVisibleHint()) {
            Analytics.logEvent(Analytics.category, Analytics.action, "show");
        }
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        showHideCompletedTip();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {


        LocalPixelData data = LocalPixelDataManager.getInstance().getData();
        // Needs at least 5 fully filled ids and the one-time flag still unset: 4 ids returns,
        // while the fifth turns the setting on exactly once.
        if (data == null || data.getFullFillIdList() == null ||
                data.getFullFillIdList().size() < 5 ||
                PrefsUtil.getBoolean("key_home_hide_completed_mark", false)) {
            return;
        }

        SettingFragment.setHideCompletedEnabled(true);
        PrefsUtil.putBoolean("key_home_hide_completed_mark", true);
        // Tells other subscribers that the hide-completed setting was just switched on.
        EventBus.getDefault().post(new CompletedMarkEvent());

    }

    private void showHideCompletedTip() {
        if (rootView == null) {
            return;
        }
        final ViewGroup tipView = rootView.findViewById(R.id.hide_completed_tip);

        // The tip appears only after the setting was auto-enabled and only if it has never been
        // shown before.
        if (tipView != null && PrefsUtil.getBoolean("key_home_hide_completed_mark", false)
                && !PrefsUtil.getBoolean("key_home_hide_completed_tip_mark", false)) {

            Analytics.logEvent(Analytics.category, Analytics.action, "hide_completed_toast_show");
            TextView contentView = tipView.findViewById(R.id.content);

            // The whole tip and its close button share one listener; hideTipOnClose acts only for
            // the close button, so tapping the tip body does not hide it.
            View.OnClickListener clickListener = t -> hideTipOnClose(tipView, t);
            tipView.setOnClickListener(clickListener);
            tipView.findViewById(R.id.close).setOnClickListener(clickListener);

            // Wraps the placeholder in '#' markers, finds the text between them, then swaps each
            // '#' for a space so the indices stay valid. With "Tap #Settings# now" the start is 5
            // and the end is 13, and after the swap the span covers "Settings".
            String orgTxt = getString(R.string.tip_hide_complete, "#" + getString(R.string.tip_hide_complete_holder) + "#");
            int startIndex = orgTxt.indexOf("#") + 1;
            int endIndex = orgTxt.indexOf("#", startIndex);
            String afterTxt = orgTxt.replaceAll("#", " ");

            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(EventFilter.buildClickableText(afterTxt, startIndex, endIndex, new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    Analytics.logEvent(Analytics.category, Analytics.action, "hide_completed_toast_click");
                    tipView.setVisibility(View.GONE);
                    SettingActivity.start(getActivity(), true, false);
                }
            }));

            // The flag is stored as soon as the tip is built, so it never shows again, even if it
            // is never clicked.
            PrefsUtil.putBoolean("key_home_hide_completed_tip_mark", true);

            tipView.setAlpha(0f);
            tipView.setVisibility(View.VISIBLE);
            // Fades in from transparent after a 500 ms delay, over 600 ms.
            tipView.animate().alpha(1f).setStartDelay(500).setInterpolator(new AccelerateInterpolator()).setDuration(600).start();
        }
    }

    private static void hideTipOnClose(ViewGroup group, View view) {
        if (view.getId() == R.id.close) {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Any exception while passing hints to the child pages is printed and not propagated.
        try {
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            if (!childFragments.isEmpty()) {
                for (int i = 0; i < childFragments.size(); i++) {

                    CategoryDetailsFragment oneObj = (CategoryDetailsFragment) childFragments.get(i);
                    if (isVisibleToUser) {
                        // Only the child whose initNetworkIndicator().getId() matches the category
                        // at the pager's current item is marked visible; all others get false.
                        oneObj.setUserVisibleHint(oneObj.initNetworkIndicator().getId().equals(
                                squareData.getCategoryList().get(
                                        viewPager.getCurrentItem()).getId()));
                    } else {
                        oneObj.setUserVisibleHint(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
