/*
 * Hosts the "my work" screen: a two-tab pager of work lists, a level badge, achievement and
 * settings entries, two daily-reward entries and a one-time long-press tip. Selecting a page, or
 * the first time the screen becomes visible, posts an AmountHolder carrying a list page type (2
 * for in progress, 3 for finished), which the list fragments use to build and refresh themselves.
 * The in-progress list answers with CountHolder events that fill the count label beside the tabs.
 * The fragment stays on the event bus from onCreate to onDestroy, so subscribers can fire while no
 * view exists and check for that first.
 */
package app.mywork;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.model.AmountHolder;
import app.model.CountHolder;
import app.model.CounterFlagHolder;
import app.model.DailyTaskListHolder;
import app.model.MainTabMeSelectEvent;
import app.model.MeFragmentVisibleEvent;


import com.google.android.material.tabs.TabLayout;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.common.widget.ScrollableViewPager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.ui.achievement.AchievementActivity2;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.ui.setting.SettingActivity;
import com.minovex.sandbox.utils.anal.MyWorkAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import threads.ThreadPools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import achieve.AnalyticsTracker;

public class MyWorkFragment extends VisibleFragment {
    private ScrollableViewPager viewPager;
    private TabLayout tabLayout;
    private MyWorkPagerAdapter pagerAdapter;
    private TextView inProgressCountText;
    private TextView longTouchTip;
    private RelativeLayout toolbarContainer;
    private View rootView;
    private boolean longTouchTipShown;
    private ImageView achievementImage;
    private ImageView levelBgImage;
    private TextView levelText;
    /**
     * Set by onStop and cleared again at the end of every onStart.
     */
    private boolean wasStopped;
    private DailyRewardEntryController dailyRewardController;
    /**
     * Controller for the second daily-reward entry; it is also given the first entry's view when
     * built.
     */
    private app.dailytask.DailyRewardEntryController newDailyRewardController;

    public static MyWorkFragment newInstance() {
        return new MyWorkFragment();
    }

    /**
     * Binds the level badge views and routes taps on the achievement icon, title and subtitle to
     * one handler that logs the click and opens the achievement screen.
     */
    private void initLevelAndAchievementViews() {
        levelBgImage = rootView.findViewById(R.id.img_level_bg);
        achievementImage = rootView.findViewById(R.id.img_achievement);
        levelText = rootView.findViewById(R.id.text_level);

        // achieve entry
        View.OnClickListener onClickListener = this::onAchievementClick;
        achievementImage.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.tv_achieve_title).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.tv_achieve_subtitle).setOnClickListener(onClickListener);
    }

    private void fetchLevelInBackground() {
        // The level lookup runs on a pool thread; fetchLevel hands the result back to the UI
        // thread.
        ThreadPools.executor.submit(this::fetchLevel);
    }

    private void fetchLevel() {
        int level = AnalyticsTracker.getInstance().getLevel();
        Activity activity = getActivity();
        // When the lookup finishes, the fragment may be detached or its activity gone, so the UI
        // update is posted only while both still hold.
        if (activity != null && ContextUtils.isFragmentActive(this)) {
            activity.runOnUiThread(() -> displayLevel(level));
        }
    }

    private void displayLevel(int level) {
        showLevel(level);
    }

    private void initSettingButton() {
        rootView.findViewById(R.id.f_setting).setOnClickListener(this::onSettingClick);
    }

    /**
     * Creates tabLayout, which initInProgressCount later attaches a layout listener to, so this
     * must run first.
     */
    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.viewPager);
        pagerAdapter = new MyWorkPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is logged as the in-progress tab and every other position as
                // finished.
                MyWorkAnalytics.logClickTab(tab.getPosition() == 0 ? "in_progress" : "finished");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        MyWorkTabHelper.setupTabs(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the page into the list page type the child fragments compare against: page
                // 0 posts 2 and page 1 posts 3, so only the matching list refreshes its visible
                // items.
                EventBus.getDefault().post(new AmountHolder(position == 0 ? 2 : 3));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void onAchievementClick(View v) {
        MyWorkAnalytics.logClickAchievement();
        AchievementActivity2.start(getActivity());
    }

    private void onSettingClick(View v) {
        MyWorkAnalytics.logClickSettings();
        SettingActivity.start(getActivity(), false, false);
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView keeps level and reward events arriving for
        // the fragment's whole life; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Tablets get their own layout, so both layouts must provide every id looked up below.
        if (ContextUtils.isTablet(getContext())) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_work_tablet, container, false);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_work, container, false);
        }

        toolbarContainer = rootView.findViewById(R.id.container_toolbar);


        // Order matters: initViewPager sets tabLayout, which initInProgressCount relies on.
        initSettingButton();
        initViewPager();
        initLevelAndAchievementViews();
        fetchLevelInBackground();
        initInProgressCount();


        // The flag is persisted, so the tip appears at most once across launches, not once per
        // fragment.
        longTouchTipShown = PreferenceUtils.getBoolean2("key_me_long_touch_tip", false);
        longTouchTip = rootView.findViewById(R.id.tipLongTouch);

        DailyRewardEntryView dailyRewardEntry = rootView.findViewById(R.id.daily_reward_entry);
        // The first entry is refreshed at once, while the second only has its visibility updated;
        // both are updated again from onResume.
        dailyRewardController = new DailyRewardEntryController(MyWorkFragment.this, dailyRewardEntry, false);
        dailyRewardController.refresh();

        NewDailyRewardEntryView newDailyRewardEntry = rootView.findViewById(R.id.new_daily_reward_entry);
        newDailyRewardController = new app.dailytask.DailyRewardEntryController(MyWorkFragment.this, newDailyRewardEntry, null, dailyRewardEntry, true);
        newDailyRewardController.updateVisibility(false);

        return rootView;
    }

    /**
     * A level of zero or below hides both the number and its background, e.g. 0 hides the badge
     * while 7 shows "7".
     */
    private void showLevel(int level) {
        if (level > 0) {
            levelText.setVisibility(View.VISIBLE);
            levelBgImage.setVisibility(View.VISIBLE);
            levelText.setText(String.valueOf(level));
        } else {
            levelText.setVisibility(View.GONE);
            levelBgImage.setVisibility(View.GONE);
        }
    }

    private void initInProgressCount() {
        // The count label is created from the laid-out tabs and the toolbar container, so creation
        // waits for a global layout pass.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (tabLayout == null) {
                            return;
                        }
                        // The listener removes itself on its first call, so later layouts do
                        // nothing; an existing label is kept rather than created twice.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (inProgressCountText != null) {
                            return;
                        }

                        if (ContextUtils.isFragmentActive(MyWorkFragment.this)) {
                            inProgressCountText = MyWorkTabHelper.createInProgressCountView(tabLayout, toolbarContainer);
                        }
                    }
                });
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();

        try {
            // Shows the hint only when at least one saved work exists and it was not shown before;
            // an exception while reading the local data is caught and printed instead of breaking
            // the visibility callback.
            if (!longTouchTipShown && LocalPixelDataManager.getInstance().getData().getMeList().size() > 0) {
                longTouchTipShown = true;
                // Fades the tip in after 600 ms over 350 ms, then holds it for 4000 ms before
                // fading it out over 350 ms.
                longTouchTip.animate().alpha(1)
                        .setStartDelay(600).setDuration(350)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                longTouchTip.animate().alpha(0).setDuration(350)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setStartDelay(4000)
                                        .start();
                            }
                        }).start();
                // Marked as shown as soon as the animation starts, so leaving the screen
                // mid-animation still counts.
                PreferenceUtils.putBoolean2("key_me_long_touch_tip", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first visibility a delayed AmountHolder(2) lets the list fragments set themselves
        // up although no page change has happened yet.
        if (!meVisibleSent) {
            App.mainHandler.postDelayed(this::sendMeVisibleEvent, 300);
        }
        // Each visibility also lets the list fragments log their current counts.
        EventBus.getDefault().post(new MeFragmentVisibleEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the first reward controller's pending work so it does not act on views that are
        // gone.
        if (dailyRewardController != null) {
            dailyRewardController.cancelAll();
        }
    }

    /**
     * Set once the first-visible page event is sent and never reset, so that event goes out once
     * per fragment instance.
     */
    private boolean meVisibleSent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInProgressCountChange(CountHolder countHolder) {
        // The label does not exist before the first tab layout, so counts arriving earlier are
        // dropped.
        if (inProgressCountText == null) {
            return;
        }
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // Zero clears the text and hides the label's parent; any other count shows the parent with
        // the count in brackets, e.g. 5 becomes "(5)", in 15sp text on tablets.
        if (countHolder.count == 0) {
            inProgressCountText.setText("");
            ViewGroup parent = (ViewGroup) inProgressCountText.getParent();
            parent.setVisibility(View.GONE);
        } else {
            ViewGroup parent = (ViewGroup) inProgressCountText.getParent();
            parent.setVisibility(View.VISIBLE);
            inProgressCountText.setText("(" + String.valueOf(countHolder.count) + ")");
            if (ContextUtils.isTablet(getContext())) {
                inProgressCountText.setTextSize(15);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotReceiveAwardChange(CounterFlagHolder noReward) {
        // Level events can arrive before the view is created, while the badge views are still
        // null.
        if (rootView == null) {
            return;
        }
        // The event's count is used as the level, so a count of 0 hides the badge.
        showLevel(noReward.count);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMainTabMeSelect(MainTabMeSelectEvent meSelect) {
        // Delivered on a background thread; logs which page is current when the main "me" tab is
        // selected.
        if (ContextUtils.isFragmentActive(this) && viewPager != null) {
            MyWorkAnalytics.logShow(viewPager.getCurrentItem() == 0 ? "in_progress" : "finished");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wasStopped) {
            getUserVisibleHint();
        }
        wasStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    private void sendMeVisibleEvent() {
        // Checked again because several delayed posts may be queued before the first one runs, and
        // the fragment may be gone by then.
        if (!meVisibleSent && ContextUtils.isFragmentActive(this)) {
            meVisibleSent = true;
            EventBus.getDefault().post(new AmountHolder(2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first reward entry is shown right away; the second is refreshed 500 ms later, and
        // only if the fragment is still resumed then.
        if (isVisibleAndStarted() && rootView != null) {
            dailyRewardController.showEntry();
            App.mainHandler.postDelayed(() -> refreshNewDailyReward(), 500);
        }
    }

    private void refreshNewDailyReward() {
        if (isResumed()) {
            newDailyRewardController.updateVisibility(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder dailyTaskListHolder) {
        // A claimed daily task updates the new entry with true, unlike the false passed on view
        // creation and resume.
        if (newDailyRewardController != null) {
            newDailyRewardController.updateVisibility(true);
        }
    }

}
