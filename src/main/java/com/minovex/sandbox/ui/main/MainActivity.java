/*
 * Runs the app's main screen: a four-tab bottom navigation bar bound to a non-swipeable pager of
 * fragments, an edit banner ad area, and a chain of startup dialogs. onCreate drops any restored
 * fragments, registers on the EventBus and starts the offline manager. The tabs, pager and tab
 * listener are built in initTabs only when that callback reports success, and the launch intent is
 * processed there too. Notification intents go through handleIntent, which either switches tab or
 * opens an image editor. EventBus subscribers switch tabs, show ads or update tab badges, and
 * turntableShowing postpones the helper's resume work until the turntable closes.
 */
package com.minovex.sandbox.ui.main;

import app.daily.DailyManager;

import app.deeplink.GroupKeyLinkHandler;

import app.core.MusicPlayer;

import app.core.OfflineManager;

import app.core.PurchaseManager2;

import app.core2.EventLogger;

import app.core2.LaunchTimer;

import app.core2.ResourceUtils;

import app.selridor.DailyFragment;

import app.bonus.BonusRewardDialog;

import bottomnav.BottomNavItem;

import app.create.CreateFragment;

import app.ixritor.FloatWindowManager;

import app.library.SquareFragment;

import mainpage.MainActivityHelper;

import app.mywork.MyWorkFragment;

import app.overlay.OverlayPermissionDialog;

import app.reminder.PixelReminderScheduler;

import app.reveal.DailyGuideDialog;

import app.settings.PrivacyPolicyDialog;

import app.support.CommonConfigManager;

import app.model.BillingSucceededEvent;

import app.model.CounterFlagHolder;

import app.model.MainTabMeSelectEvent;

import com.minovex.sandbox.common.event.SwitchToNewEvent;

import events.ShareFragmentFinishEvent;

import app.model.EnabledHolder;

import app.model.SquareRefreshEvent;

import app.model.MapHolder;

import app.model.PixelImageListHolder;

import com.minovex.sandbox.common.event.MainResumeEvent;

import app.model.TextHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.AdWindowHelper;
import com.minovex.sandbox.common.ads.MenuItem2;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.common.widget.ScrollableViewPager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.permission.NotificationPermissionHelper;
import com.minovex.sandbox.ui.dailyreward.turn.TurntableSpinner;
import com.minovex.sandbox.utils.anal.HomeScreenAnalytics;
import com.minovex.sandbox.utils.anal.PushAnalytics;
import com.minovex.sandbox.utils.anal.RewardedAdAnalytics;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.NotificationUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;
import com.obritor.pixel.three.Pixel3DActivity;

import ads.AdListener;

import com.minovex.adsdk.common.AdError2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.ui.pager.FragmentListPagerAdapter;

import achieve.AnalyticsTracker;

import toast.ToastUtils;

import dates.DateUtils2;

import text.EventFilter;

public class MainActivity extends BaseActivity {
    /**
     * Static, so it stays visible to other code across the process; it is set true in onCreate and
     * nothing here sets it back to false.
     */
    public static boolean sCreated = false;
    private AHBottomNavigation bottomNavigation;

    private ScrollableViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Becomes true the first time the tab at position 1 is selected and is never cleared, so from
     * then on setDailyBadge always removes the dot.
     */
    private boolean dailyTabSelected;
    /**
     * True on tablets; it picks 28 rather than 25 for the icon size and is passed to every
     * BottomNavItem.
     */
    private boolean useLargeIcons;

    /**
     * Created in onCreate on the main thread; used only to re-post a badge counter event after a
     * delay.
     */
    private Handler handler;

    private ViewGroup adBannerContainer;

    private MainActivityHelper mainActivityHelper;
    /**
     * True while the turntable opened in onCreate is on screen; while set, onResume skips
     * mainActivityHelper.onResume and the turntable's close callback runs it instead.
     */
    private boolean turntableShowing;


    /**
     * Setup order matters: fragments are cleared before the pager can add new ones, the EventBus
     * is registered before any tab exists, and touch blocking is turned off at the start and back
     * on at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCreated = true;
        setContentView(R.layout.activity_main);

        useLargeIcons = ContextUtils.isTablet(this);
        handler = new Handler();

        adBannerContainer = findViewById(R.id.adBanner);
        AdWindowHelper.setTouchBlocked(this, false);
        App.preloadWebView(this, false);

        // Removes every fragment restored from saved state, synchronously, so initTabs starts from
        // an empty manager; allowing state loss keeps the commit from throwing if state was
        // already saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();

        AdManager.preload("enterEdit");
        AdManager.preload("changeEdit");
        AdManager.preload("editBanner");

        // From here on, events can arrive before initTabs has added any tabs;
        // onNotReceviedAwardCountChanged handles that by retrying once.
        EventBus.getDefault().register(this);

        bottomNavigation = findViewById(R.id.mainTabLayout);
        bottomNavigation.setUseElevation(false);
        if (useLargeIcons) {
            bottomNavigation.setIconSize(28, 28);
        } else {
            bottomNavigation.setIconSize(25, 25);
        }

        bottomNavigation.setTitleTypeface(
                ResourceUtils.loadTypeface(this, R.font.nunito_semi_bold)
        );

        this.mainActivityHelper = new MainActivityHelper();
        this.mainActivityHelper.onCreate(this);

        AnalyticsTracker.getInstance().onMainCreate();

        LaunchTimer.onSplashLoaded();

        // initTabs is the completion callback; with a false result no tabs, pager or tab listener
        // are ever created.
        OfflineManager.getInstance().init(App.application, this::initTabs);

        HomeScreenAnalytics.logShow();

        // The preference defaults to true, so a fresh install sees the policy. The permission
        // request runs from the dialog's dismiss listener, which fires on any dismissal, not just
        // acceptance.
        if (PreferenceUtils.getBoolean2("key_show_privacy_policy", true)) {
            showPrivacyPolicy(this::onPrivacyPolicyAccepted);
        } else {
            requestPermissions();
        }

        UserTagAnalytics.reportUserTagsInBackground();

        if (BitColorABTestManager.getInstance().isTurntableShowA()) {
            // showTurntable's return value sets the flag, so onResume holds back the helper's
            // resume only when a turntable actually opened.
            turntableShowing = TurntableSpinner.showTurntable(this, new Runnable() {
                @Override
                public void run() {
                    turntableShowing = false;
                    // The helper resumes here only if the activity is resumed right now; if it is
                    // paused, the flag is already cleared and the next onResume does it.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        mainActivityHelper.onResume(MainActivity.this);
                    }
                }
            });
        }

        AdWindowHelper.setTouchBlocked(this, true);

        BonusRewardDialog.handleIntent(this, getIntent(), null);
    }

    /**
     * Runs from the privacy dialog's dismiss listener through showPrivacyPolicy.
     */
    private void onPrivacyPolicyAccepted() {
        requestPermissions();
    }

    /**
     * Passes every activity result to mainActivityHelper after the base class has handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mainActivityHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Removes every sticky event from the default bus, not only ones this screen posted, then
     * unregisters and shuts down the shared music player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mainActivityHelper.onDestroy();
        AdManager.preloadAllAds();
        ContextUtils.clearInputMethodViews(this);
        EventBus.getDefault().removeAllStickyEvents();
        CommonConfigManager.clearInstance();
        EventBus.getDefault().unregister(this);
        MusicPlayer.getInstance().shutdown();
    }

    /**
     * setIntent comes first, so any later getIntent call sees this intent rather than the launch
     * one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        BonusRewardDialog.handleIntent(this, intent, null);
    }

    /**
     * The int extra "type" picks the route: 2 means a push that may switch tabs, 3 means a
     * reminder image to open, and any other value, including the default 0, opens nothing.
     * GroupKeyLinkHandler is registered on every call, whatever the type.
     */
    private void handleIntent(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        if (type == 2) {
            handlePushIntent(intent);
            PushAnalytics.clickDaily();
        } else if (type == 3) {
            // A null result means there is no pending reminder image, and nothing opens; otherwise
            // 3D images go to Pixel3DActivity and all others to the 2D editor with source "push".
            PixelImage image = PixelReminderScheduler.takePendingPixel();
            if (image != null) {
                if (image.is3D()) {
                    Pixel3DActivity.launch(this, image, false, "push", null, false);
                } else {
                    FullActivity.startEditImage(MainActivity.this,
                            null, "push", null, false,
                            false, image
                    );
                }
            }
        }

        GroupKeyLinkHandler.getInstance().register(getApplicationContext());
    }

    /**
     * Returns without logging when there is no intent, no navigation bar, or an empty pushType.
     * Otherwise it logs two analytics events, then maps pushType to a tab in the order initTabs
     * adds them (home 0, daily 1, create 2, me 3). Unknown pushType values are only logged.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null || bottomNavigation == null) {
            return;
        }
        String pushType = intent.getStringExtra("pushType");
        if (EventFilter.isEmpty(pushType)) {
            return;
        }

        Bundle bundle = new Bundle();
        String unreadNotificationStr = NotificationUtils.hasUnreadNotification()
                ? "true" : "false";
        bundle.putString("unread_notification", unreadNotificationStr);
        EventLogger.logEventAsync("bitcolor_app_start", "from", "notification", bundle);

        Bundle extra = new Bundle();
        extra.putString("id", intent.getStringExtra("id"));
        // Only true flags go into the bundle; a false flag is left out instead of being stored as
        // false.
        boolean isSound = intent.getBooleanExtra("sound_type", false);
        if (isSound) {
            extra.putBoolean("is_sound", true);
        }
        boolean isFloat = intent.getBooleanExtra("isFloat", false);
        if (isFloat) {
            extra.putBoolean("is_floating", true);
        }
        EventLogger.logEventWithBundle("notification_local_click", extra);

        switch (pushType) {
            case "bitcolor://create":
                if (bottomNavigation.getCurrentItem() != 2) {
                    bottomNavigation.setCurrentItem(2);
                }
                break;
            case "bitcolor://home":
                if (bottomNavigation.getCurrentItem() != 0) {
                    bottomNavigation.setCurrentItem(0);
                }
                break;
            case "bitcolor://daily":
                if (bottomNavigation.getCurrentItem() != 1) {
                    bottomNavigation.setCurrentItem(1);
                }
                break;
            case "bitcolor://me":
                if (bottomNavigation.getCurrentItem() != 3) {
                    bottomNavigation.setCurrentItem(3);
                }
                break;
            case "bitcolor://detail":
                String id = intent.getStringExtra("imageId");
                PixelImage currentImage = FloatWindowManager.getInstance().pixelImage;
                // The editor opens only when imageId matches the image held by the float window
                // manager; for example, imageId "a" with a floating image whose id is "a" opens it
                // with source "float", and any mismatch or null does nothing.
                if (id != null && currentImage != null && id.equals(currentImage.getId())) {
                    FullActivity.startEditImage(MainActivity.this,
                            null, "float", null, false,
                            false, currentImage
                    );
                }
                break;
        }
    }

    /**
     * The tab listener posts this event when Home is tapped while already on it, and then no
     * switch happens; other posters move the user back to tab 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchToNewEvent(SwitchToNewEvent event) {
        if (bottomNavigation.getCurrentItem() != 0) {
            bottomNavigation.setCurrentItem(0);
        }
    }

    /**
     * Shows the "editBanner" placement inside adBannerContainer, returning early when the activity
     * is finishing or destroyed so no view of a dead activity is touched.
     */
    private final Runnable editBannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            AdManager.showBanner("editBanner",
                    adBannerContainer, new AdListener() {
                        @Override
                        public void onAdLoaded(String placementId) {
                            // Even after a successful load, a VIP user gets the container hidden.
                            if (PurchaseManager2.getInstance().isVip()) {
                                adBannerContainer.setVisibility(View.GONE);
                            } else {
                                adBannerContainer.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onAdLoadFailed(String placementId, AdError2 error) {
                            // A failed load still leaves the container visible, with a plain white
                            // background.
                            super.onAdLoadFailed(placementId, error);
                            adBannerContainer.setVisibility(View.VISIBLE);
                            adBannerContainer.setBackgroundColor(Color.WHITE);
                        }

                        @Override
                        public void onAdShow(String placementId) {
                            adBannerContainer.setVisibility(View.VISIBLE);
                        }
                    });
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstImageLoaded(SquareRefreshEvent loadedEvent) {
    }

    /**
     * The item's key gives the placement event name used for both the readiness check and the show
     * call. The item's action runs only in onRewarded, so a closed or skipped ad grants nothing.
     * When no ad is ready, one is preloaded and the user gets a toast instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVideoEvent(MenuItem2 item) {
        RewardedAdAnalytics.tryToShow(item.key);
        if (AdManager.isAdReady("rewardVideo",
                RewardedAdAnalytics.placementOf(item.key).eventName)) {
            AdManager.showRewardedAd("rewardVideo",
                    RewardedAdAnalytics.placementOf(item.key).eventName,
                    new AdListener() {
                        @Override
                        public void onRewarded(String placementId) {
                            if (item.action != null) {
                                item.action.run();
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("from", item.key);
                            EventLogger
                                    .logEventAsync("rewarded_video", "", "", bundle);
                        }
                    }, item.description
            );
            // Logged as soon as the show is requested, before and apart from any reward.
            RewardedAdAnalytics.showAd(item.key);
        } else {
            AdManager.preload("rewardVideo");
            ToastUtils
                    .makeText(App.application, R.string.tip_no_video_ad, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The holder's text is passed as the last argument of the exit interstitial on the "enterEdit"
     * ad unit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowExitAdEvent(TextHolder adPositionHolder) {
        AdManager.showInterstitialAd("enterEdit",
                "exit_coloring_page", null, adPositionHolder.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFragmentFinishEvent(ShareFragmentFinishEvent event) {
        throw null;
    }

    /**
     * A new bonus image list moves the user to tab 0 if another tab is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewBonusImageEvent(PixelImageListHolder holder) {
        if (bottomNavigation.getCurrentItem() != 0) {
            bottomNavigation.setCurrentItem(0);
        }
    }

    /**
     * Same bonus dialog entry as the intent path in onCreate, but with a null intent and the
     * holder's map as the data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppsFlyerLinkClickEvent(MapHolder holder) {
        BonusRewardDialog.handleIntent(this, null, holder.map);
    }

    /**
     * A successful purchase takes the edit banner down at once instead of waiting for the next
     * resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent event) {
        hideEditBanner();
    }

    /**
     * With fewer than four tabs, which is the state before initTabs, the same holder is posted
     * again once after 500 ms with done set; if tabs are still missing on that second arrival, the
     * event is dropped. Once four tabs exist, a count above zero shows the dot on tab index 3. For
     * example, count 2 shows it and count 0 clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotReceviedAwardCountChanged(final CounterFlagHolder holder) {
        if (bottomNavigation != null && bottomNavigation.getItemsCount() < 4) {
            if (!holder.done) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.done = true;
                        EventBus.getDefault().post(holder);
                    }
                }, 500);
            }
        } else if (holder.count > 0) {
            setCreateBadge(true);
        } else {
            setCreateBadge(false);
        }
    }

    /**
     * A disabled holder turns the dot on; an enabled one turns it off. The dot stays off once the
     * tab at position 1 has been selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyShowTomorrow(EnabledHolder holder) {
        setDailyBadge(!holder.getEnabled());
    }

    /**
     * The helper is paused before the banner is taken down.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.mainActivityHelper.onPause();
        // Takes the edit banner down on every pause, and leaves the container with a white
        // background.
        AdManager.hideBanner("editBanner");
        if (adBannerContainer != null) {
            adBannerContainer.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Each resume posts MainResumeEvent, hides the edit banner, may show the overlay permission
     * and color effects dialogs, and asks the offline manager to recheck the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new MainResumeEvent());
        // hide editBanner ad when MainActivity resumes
        hideEditBanner();
        showFinishTwoPicDialog();
        ColorEffectsManager.getInstance().showColorEffectsDialog(this);
        OfflineManager.getInstance().recheckServer();
        // While the turntable is up, the helper's resume is left to the turntable's close
        // callback.
        if (!turntableShowing) {
            this.mainActivityHelper.onResume(this);
        }
    }

    /**
     * Hides the banner and sets the container to GONE so it takes no layout space; called on every
     * resume and after a purchase.
     */
    private void hideEditBanner() {
        PurchaseManager2.getInstance().isVip();
        AdManager.hideBanner("editBanner");
        adBannerContainer.setVisibility(View.GONE);
        return;
    }

    /**
     * A single space gives a red badge with no visible text, while an empty string clears it;
     * index 1 is the tab added second in initTabs.
     */
    private void setDailyBadge(boolean showRedDot) {
        if (dailyTabSelected) {
            showRedDot = false;
        }
        AHNotification badge = new AHNotification.Builder()
                .setText(showRedDot ? " " : "")
                .setBackgroundColor(0xFFFF2424)
                .build();

        bottomNavigation.setNotification(badge, 1);
    }

    /**
     * Returns while the bar has three items or fewer, which covers the time before initTabs.
     * Otherwise the badge goes on index 3, the fourth tab added in initTabs.
     */
    private void setCreateBadge(boolean showRedDot) {
        if (bottomNavigation.getItemsCount() <= 3) {
            return;
        }
        AHNotification badge = new AHNotification.Builder()
                .setText(showRedDot ? " " : "")
                .setBackgroundColor(0xFFFF2424)
                .build();

        bottomNavigation.setNotification(badge, 3);
    }

    /**
     * Runs on every resume and once more after the tabs are built; OverlayPermissionDialog decides
     * whether the dialog is due.
     */
    private void showFinishTwoPicDialog() {
        if (OverlayPermissionDialog.isShowFloatDragPermission()) {
            new OverlayPermissionDialog(this, "finish_two_pic").show();
        }
    }

    /**
     * Does nothing if the activity is finishing or destroyed, so the permission request chained to
     * its dismissal never runs in that case.
     */
    private void showPrivacyPolicy(Runnable onAccepted) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this);
        privacyPolicyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onAccepted != null) {
                    onAccepted.run();
                }
            }
        });
        privacyPolicyDialog.show();
        EventLogger.logEvent("dlg_policy", "show"
        );
    }

    /**
     * Times are stored in seconds. The first open on a new calendar day, including the very first
     * run where the stored default is 0, saves the current time and notifies the tracker once;
     * later opens the same day do nothing.
     */
    private void recordAppOpenDate() {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (!DateUtils2.isSameDay(currentTimeSeconds,
                PreferenceUtils.getLong2("key_open_app_date", 0))) {
            PreferenceUtils.putLong2("key_open_app_date", currentTimeSeconds);
            AnalyticsTracker.getInstance().onNewDayOpen();
        }
    }

    /**
     * Checks notification permission, using the root view as the anchor for any UI the helper
     * shows.
     */
    private void requestPermissions() {
        NotificationPermissionHelper.INSTANCE.checkNotificationPermission(
                this, findViewById(R.id.root_view), null);
    }

    /**
     * The pager and the navigation bar are filled in the same order, so a tab position is also a
     * pager index. With paging disabled, tab taps are the only way to change pages. An offscreen
     * limit of 4 keeps all four fragments alive while the user switches between them.
     */
    private void initTabs(boolean success) {
        LaunchTimer.onHomeLoaded(success);
        if (success) {
            viewPager = findViewById(R.id.viewPager);
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(viewPager.getId());
            viewPager.setPagingEnabled(false);
            viewPager.setOffscreenPageLimit(4);

            List<VisibleFragment> fragments = new ArrayList<>();
            fragments.add(SquareFragment.newInstance());
            bottomNavigation.addItem(
                    new BottomNavItem(
                            R.string.main_tab_square,
                            R.drawable.ic_home_normal,
                            android.R.color.white,
                            useLargeIcons
                    )
            );

            fragments.add(DailyFragment.newInstance());
            // The Daily icon resource is looked up by a name built from the current date,
            // formatted with the pattern dd.
            int drawableId = ResourceUtils.getDrawableId("tab_icon_daily_" + DateUtils2.format("dd"));
            bottomNavigation.addItem(new BottomNavItem(R.string.main_tab_daily, drawableId, android.R.color.white, useLargeIcons));

            fragments.add(CreateFragment.newInstance());
            bottomNavigation.addItem(
                    new BottomNavItem(R.string.main_tab_create, R.drawable.ic_add_normal, android.R.color.white, useLargeIcons)
            );

            fragments.add(MyWorkFragment.newInstance());
            bottomNavigation.addItem(
                    new BottomNavItem(R.string.main_tab_me, R.drawable.ic_mywork_normal, android.R.color.white, useLargeIcons)
            );

            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);

            bottomNavigation.setAccentColor(getResources().getColor(R.color.colorAccent));
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                // Starts at 0, so tapping Home right after launch counts as a reselect: it posts
                // SwitchToNewEvent instead of logging a click. A tap on tab 1 logs a click, marks
                // the daily tab selected, clears its badge, records the visit, and shows the guide
                // when consumeFirstRun returns true.
                int previousPosition;

                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    // false jumps straight to the page with no scroll animation.
                    viewPager.setCurrentItem(position, false);

                    if (previousPosition != position) {
                        if (position == 0) {
                            HomeScreenAnalytics.logClickLibrary();
                        } else if (position == 1) {
                            HomeScreenAnalytics.logClickDaily();
                        } else if (position == 2) {
                            HomeScreenAnalytics.logClickCreate();
                        } else if (position == 3) {
                            HomeScreenAnalytics.logClickMyWork();
                            EventBus.getDefault().post(new MainTabMeSelectEvent());
                        }

                        if (position == 1) {
                            dailyTabSelected = true;
                            setDailyBadge(false);
                            DailyManager dailyManager = DailyManager.instance;
                            dailyManager.saveLastEnterDaily();
                            if (dailyManager.consumeFirstRun()) {
                                new DailyGuideDialog(MainActivity.this).show();
                            }
                        }
                    } else {
                        if (position == 0) {
                            // click the HOME tab
                            EventBus.getDefault().post(new SwitchToNewEvent());
                        }
                    }
                    previousPosition = position;
                    // Returning true tells AHBottomNavigation to accept the selection.
                    return true;
                }
            });

            // The launch intent is handled only here, once the tabs exist; intents that arrive
            // later come through onNewIntent.
            handleIntent(getIntent());

            recordAppOpenDate();
            showFinishTwoPicDialog();
            // The daily badge starts on whenever the last recorded daily visit was not today.
            if (!DailyManager.instance.isLastEnterToday()) {
                setDailyBadge(true);
            }
        }
    }

}
