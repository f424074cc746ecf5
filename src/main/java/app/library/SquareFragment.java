/*
 * Library screen fragment that loads the category list through OfflineManager when loading starts
 * and feeds it to a CategoryPagerAdapter and tab layout, logging each category the user lands on.
 * An active flag tracks user visibility and gates the work done on resume and on data refresh. Two
 * daily reward entry controllers and a theme entry presenter are built in createContentView and
 * released in onDestroyView. The fragment stays on the default EventBus from onCreate to onDestroy
 * and reacts on the main thread to reward, refresh, image, bonus, rating and theme events. A
 * Handler shared with the survey, reward and puzzle helpers is cleared in onDestroy.
 */
package app.library;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import model.CategoryRefreshEvent;
import app.model.ClaimStateHolder;
import app.model.DailyTaskListHolder;
import app.model.FullFillEvent;
import app.model.CategoriesLoadedEvent;
import app.model.PixelImageHolder;
import app.model.PixelImageListHolder;
import app.model.ThemeDataWrapper;
import app.model.ShowBonusGuideEvent;
import app.model.ShowRateEvent;
import com.minovex.sandbox.common.event.SwitchToNewEvent;

import com.google.android.material.appbar.AppBarLayout;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.widget.ScrollableViewPager;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.square.SquareData;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.turn.TurntableSpinner;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardTopView;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.scene.SceneActivity;
import com.minovex.sandbox.ui.setting.SettingActivity;
import com.minovex.sandbox.ui.square.widget.LibraryTabLayout;
import com.minovex.sandbox.ui.square.widget.LibraryTabLayoutItem;
import com.minovex.sandbox.utils.anal.LibraryScreenAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.core.OfflineManager;
import app.core2.LaunchTimer;
import app.core2.PixelCategoryUtils;
import app.settings.RateUsDialog;
import app.settings.SettingFragment;
import app.support.AppUtils;
import app.survey.SurveyPrompter;
import app.ui.list.BaseListFragment;
import app.bonus2.CategoryListFragment;
import theme.ThemeEntryPresenter;

import app.puzzle.DailyPuzzle;
import app.puzzle.PuzzleLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import text.EventFilter;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import java.util.List;

public class SquareFragment extends BaseListFragment {

    private FrameLayout rootView;
    private ScrollableViewPager viewPager;
    private LibraryTabLayout tabLayout;
    private CategoryPagerAdapter categoryAdapter;
    private DailyRewardEntryController dailyRewardPresenter;
    private app.dailytask.DailyRewardEntryController newDailyRewardPresenter;
    /**
     * Last list stored by onLoadingStart; the bonus and guide events rebind it, and index lookups
     * for logging and child visibility read it.
     */
    private SquareData squareData;
    /**
     * True between onUserVisible and onUserHidden; onResume and the refresh callback skip their
     * work while false.
     */
    private boolean active;
    private AppBarLayout appBarLayout;
    private Handler handler;
    private ThemeEntryPresenter themeEntryPresenter;

    /**
     * Empty completion callback handed to PuzzleLauncher by showImage.
     */
    private static void noOp() {

    }

    /**
     * Used as the listener for both the tip and its close button, so only a click whose view id is
     * the close button hides the tip.
     */
    private static void hideOnClose( ViewGroup vp, View v) {
        if (v.getId() == R.id.close) {
            vp.setVisibility(View.GONE);
        }
    }

    /**
     * Null input is ignored. Sets the adapter list, rebuilds pages and tabs, ends the loading
     * state and logs the first category, so an empty category list would make list.get(0) throw.
     */
    private void bindSquareData(SquareData squareData) {
        if (squareData != null) {
            List<PixelCategory> list = squareData.getCategoryList();
            categoryAdapter.setCategories(list);
            categoryAdapter.notifyDataSetChanged();
            tabLayout.setViewPagerWithCategories(viewPager, list);

            finishLoading(false);
            reportCategorySelected(list.get(0));
        }
    }

    private void reportCategorySelected(PixelCategory category) {
        // Index comes from squareData's list, not the adapter's, and is -1 when the category is
        // not found there.
        int index = squareData.getCategoryList().indexOf(category);
        LibraryScreenAnalytics.logClickCategory(category.getEnName(), index);
    }

    @Override
    protected void onUserHidden() {
        active = false;
        super.onUserHidden();
    }

    /**
     * The tip, analytics and server recheck run even before the view exists; the survey and reward
     * entry need both a view and a resumed fragment.
     */
    @Override
    protected void onUserVisible() {
        active = true;
        showHideCompletedTip();

        LibraryScreenAnalytics.logShow();

        OfflineManager.getInstance().recheckServer();
        // Before createContentView, rootView and the reward controllers do not exist yet.
        if (rootView == null) {
            return;
        }
        if (isResumed()) {
            SurveyPrompter.tryShowSurvey(getContext(), handler);
            newDailyRewardPresenter.updateVisibility(true);
        }
    }

    private void showHideCompletedTip() {
        if (rootView == null) return;
        ViewGroup tip = rootView.findViewById(R.id.hide_completed_tip);

        // Shows only once: the hide-completed flag must be on (set by onPixelImageChangedEvent)
        // and the tip flag must be off, and the tip flag is set right after showing.
        if (tip != null && PreferenceUtils.getBoolean2("key_home_hide_completed_mark", false) && !PreferenceUtils.getBoolean2("key_home_hide_completed_tip_mark", false)) {
            // '#' marks the clickable part of the tip text
            String content = getString(R.string.tip_hide_complete, '#' + getString(R.string.tip_hide_complete_holder) + '#');

            TextView textView = tip.findViewById(R.id.content);

            View.OnClickListener listener = t -> {
                hideOnClose(tip, t);
            };
            tip.setOnClickListener(listener);
            tip.findViewById(R.id.close).setOnClickListener(listener);

            // Locates the two markers. For "Tap #Settings# to undo", index1 is 4 and index2 is 13,
            // so the range passed below runs from 5 to 13, which is "Settings".
            int index1 = content.indexOf('#');
            int index2 = content.indexOf('#', index1 + 1);
            // Each marker becomes a space rather than being removed, which keeps the length the
            // same so the indexes found above stay valid.
            content = content.replaceAll("#", " ");
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            textView.setText(EventFilter.highlightRange(content, index1 + 1, index2, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    tip.setVisibility(View.GONE);
                    SettingActivity.start(getActivity(), true, false);
                }
            }));
            // Set before the fade starts, so the tip never shows again, whether or not the user
            // taps it.
            PreferenceUtils.putBoolean2("key_home_hide_completed_tip_mark", true);
            // Starts fully transparent, then fades in after a 500 ms delay over 600 ms.
            tip.setAlpha(0);
            tip.setVisibility(View.VISIBLE);
            tip.animate().alpha(1f).setStartDelay(500).setInterpolator(new AccelerateInterpolator()).setDuration(600).start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because event handlers and helpers may post to it at any
        // point up to onDestroy.
        handler = new Handler();
        // Registering here means events can arrive while no view exists, which is why the handlers
        // check for null views or an inactive fragment.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyRewardClaimed(ClaimStateHolder data) {
        // Null until createContentView has run.
        if (dailyRewardPresenter != null) {
            dailyRewardPresenter.bindState(data);

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback on this handler, including the delayed
            // reward refresh and any posts made by helpers given this handler.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes createContentView ran, since both presenters are created only there.
        dailyRewardPresenter.cancelAll();
        themeEntryPresenter.release();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder data) {
        if (newDailyRewardPresenter != null) {
            newDailyRewardPresenter.updateVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineDataRefreshedEvent(CategoriesLoadedEvent event) {
        if (null == rootView) {
            return;
        }
        if (null == categoryAdapter) {
            return;
        }
        if (categoryAdapter.getCount() == 0) {
            return;
        }
        OfflineManager.getInstance().loadCategoryList(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (!ContextUtils.isFragmentActive(SquareFragment.this)) {
                    return;
                }
                // This local value shadows the field, so squareData itself is not updated here.
                SquareData squareData = (SquareData) data;
                List<PixelCategory> old = categoryAdapter.getCategories();
                List<PixelCategory> news = squareData.getCategoryList();
                if (!PixelCategoryUtils.isSameCategories(news, old)) {
                    startLoading(true);
                    return;
                }
                if (!active) {
                    return;
                }
                // This fragment also receives SwitchToNewEvent in onSwitchToNewEvent, which
                // selects page 0.
                EventBus.getDefault().post(new SwitchToNewEvent());
                EventBus.getDefault().post(new CategoryRefreshEvent());


            }

            @Override
            public void onError() {

            }
        }, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder event) {
        LocalPixelData data = LocalPixelDataManager.getInstance().getData();
        // Fires once: at five or more fully filled images with the flag unset, it turns on
        // hide-completed and sets the flag. The fifth full fill triggers it; later fills do
        // nothing because the flag is already set.
        if (data != null && data.getFullFillIdList() != null && data.getFullFillIdList().size() >= 5 && !PreferenceUtils.getBoolean2("key_home_hide_completed_mark", false)) {
            SettingFragment.setHideCompleted(true);
            PreferenceUtils.putBoolean2("key_home_hide_completed_mark", true);
            EventBus.getDefault().post(new FullFillEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewBonusImageEvent(PixelImageListHolder event) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (viewPager == null || tabLayout == null) {
            return;
        }
        // Rebinding the stored data also logs the first category as selected.
        bindSquareData(squareData);
        // The tab layout's list was just set by bindSquareData, so this loop selects the first
        // bonus tab, and stays on the current page if there is none.
        List<PixelCategory> categories = tabLayout.getCategoryList();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isBonus()) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showHideCompletedTip();
        // Entry, survey, delayed refresh and turntable run only while the fragment is visible to
        // the user and its view exists.
        if (active) {
            if (rootView == null) {
                return;
            }
            dailyRewardPresenter.showEntry();
            SurveyPrompter.tryShowSurvey(getContext(), handler);
            // refreshRewardEntry checks isResumed again, since the fragment may pause within the
            // 500 ms.
            handler.postDelayed(this::refreshRewardEntry, 500);
            // Shown only in the B test group and after at least one picture today; the host
            // activity must be a MainActivity for the cast, and the completion callback does
            // nothing.
            if (BitColorABTestManager.getInstance().isTurntableShowB()) {
                if (DailyRewardManager.getInstance().getTodayPicCount() >= 1) {
                    TurntableSpinner.showTurntable((MainActivity) getActivity(), new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBonusGuideDialogEvent(ShowBonusGuideEvent event) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        bindSquareData(squareData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRateEvent(ShowRateEvent event) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        RateUsDialog.shouldShowRate(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchToNewEvent(SwitchToNewEvent e) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    private void refreshRewardEntry() {
        if (isResumed()) {
            newDailyRewardPresenter.updateVisibility(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                for (int i = 0; i < fragments.size(); i++) {
                    CategoryListFragment baseFragment = (CategoryListFragment) fragments.get(i);
                    if (isVisibleToUser) {
                        baseFragment.setUserVisibleHint(baseFragment.getCategory().getId().equals(squareData.getCategoryList().get(viewPager.getCurrentItem()).getId()));
                    } else {
                        baseFragment.setUserVisibleHint(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Built without attaching to the container; the pager keeps two pages alive on each side
        // of the current one.
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_square, container, false);
        viewPager = rootView.findViewById(R.id.view_page_common_activity);
        viewPager.setOffscreenPageLimit(2);
        // Uses the child FragmentManager so the pages are nested here, which is how
        // setUserVisibleHint finds them.
        categoryAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(categoryAdapter);
        viewPager.setDisableAnim(true);
        DailyRewardEntryView oldView = rootView.findViewById(R.id.daily_reward_entry);
        dailyRewardPresenter = new DailyRewardEntryController(SquareFragment.this, oldView, true);
        NewDailyRewardEntryView newView = rootView.findViewById(R.id.new_daily_reward_entry);
        NewDailyRewardTopView topView = rootView.findViewById(R.id.top_view);
        // The old entry view is passed to both controllers.
        newDailyRewardPresenter = new app.dailytask.DailyRewardEntryController(SquareFragment.this, newView, topView, oldView, true);
        newDailyRewardPresenter.updateVisibility(true);
        setUpTabs();
        // Runs each time the view is built.
        saveBonusCategoryFlag();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs every page change, taking the category from the adapter list and its index
                // from squareData.
                reportCategorySelected(categoryAdapter.getCategories().get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dailyRewardPresenter.refresh();
        // Needs the handler from onCreate; released in onDestroyView.
        themeEntryPresenter = new ThemeEntryPresenter(this, handler, rootView.findViewById(R.id.iv_theme_entry));
        return rootView;
    }

    private void saveBonusCategoryFlag() {
        // Only after more than one day since install, for example 2; nothing here clears the flag.
        if (AppUtils.daysSinceAppInstall(getContext()) > 1) {
            PreferenceUtils.putBoolean2("key_show_bonus_category", true);
        }
    }

    private void setUpTabs() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        appBarLayout = rootView.findViewById(R.id.appbar);
        final LayoutInflater inflater = getLayoutInflater();
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                int res = ContextUtils.isTablet(getContext()) ? R.layout.item_indicator_tablet_view : R.layout.item_indicator_view;
                LibraryTabLayoutItem tv = (LibraryTabLayoutItem) inflater.inflate(res, null);
                // tab views get ids offset from the page position
                tv.setId(3000 + position);
                tv.setText(adapter.getPageTitle(position));
                return tv;
            }
        });
    }

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    protected void onLoadingStart() {
        OfflineManager.getInstance().loadCategoryList(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (!ContextUtils.isFragmentActive(SquareFragment.this)) {
                    LaunchTimer.onLibraryLoaded(false);
                    return;
                }
                squareData = (SquareData) data;
                LaunchTimer.onLibraryLoaded(true);
                bindSquareData(squareData);
                loadImage();
            }

            @Override
            public void onError() {
                LaunchTimer.onLibraryLoaded(false);
                if (!ContextUtils.isFragmentActive(SquareFragment.this)) {
                    return;
                }
                finishLoading(false);
            }
        }, true);
    }

    private void showImage(PixelImage image) {
        if (image != null) {
            // Only a fetched, non-null image opens the puzzle.
            PuzzleLauncher.openPuzzle(this, handler, image, SquareFragment::noOp);
        }
    }

    private void loadImage() {
        DailyPuzzle.fetchDailyPuzzle(handler, SquareFragment.this::showImage);
    }

    public ThemeEntryPresenter getThemeEntryPresenter() {
        return themeEntryPresenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReferToNewTheme(ThemeDataWrapper event) {
        // Opens the theme scene for the theme carried by the event.
        SceneActivity.launch(getContext(), event.themeData, "activity", true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }



}
