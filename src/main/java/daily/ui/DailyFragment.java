/*
 * Shows daily pixel images in a two-column grid grouped by month, with a slide-in toolbar for the
 * current month's progress and a drawer for jumping between months. Data reaches bindDailyData
 * either from OfflineManager.subscribeDaily when loading starts or from a pending
 * CategoryRepository snapshot when the page becomes visible or offline data is rechecked.
 * bindDailyData flattens the months into one list, marks images with local fill and unlock state,
 * and hands the list to DailyAdapter. EventBus subscriptions, held from onCreate to onDestroy,
 * handle month jumps, guide closing, countdown ticks and single-image changes. Binding relies on
 * the views and adapter built in createContentView.
 */
package daily.ui;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.bonus2.ListItem;
import app.core.CategoryRepository;
import app.core.OfflineManager;
import dates.DateUtils2;
import com.minovex.sandbox.common.event.CountDownTimeEvent;
import app.model.DailyTaskListHolder;
import com.minovex.sandbox.common.event.CloseDrawerEvent;
import com.minovex.sandbox.common.event.DailyGuideShowEvent;
import app.model.EnabledHolder;
import app.model.FlagHolder;
import com.minovex.sandbox.common.event.GuideCloseEvent;
import com.minovex.sandbox.common.event.OfflineCheckedEvent;
import app.model.PixelDataHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import app.model.StringHolder;
import app.support.AppUtils;
import app.support.Dimens;
import app.ui.list.BaseListFragment;

import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;
import com.minovex.sandbox.ui.daily.DailyAdapter;
import com.minovex.sandbox.ui.daily.DailySlidingView;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.utils.anal.DailyAnalytics;
import com.minovex.sandbox.utils.anal.RefreshAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;


@Deprecated
public class DailyFragment extends BaseListFragment {
    private DailyData dailyData;
    private DailySlidingView slidingView;
    private View rootView;
    private DailyAdapter adapter;
    /**
     * Flat list built by bindDailyData: headers of every month except the first, each followed by
     * its images newest first. moveToPosition and onPixelImageRemovedEvent search this list rather
     * than the adapter's display list.
     */
    private List<ListItem> items;
    private DailyGuideDialog guideDialog;
    private FrameLayout toolbarLayout;
    private TextView titleText, progressText;
    private DrawerLayout drawerLayout;
    private ImageView actionButton;
    /**
     * Remembers the last requested toolbar state so setToolbarShown starts an animation only when
     * the state changes.
     */
    private boolean toolbarShown = false;
    /**
     * Sum of vertical scroll deltas in pixels since the grid was created; the scroll listener
     * compares it with the 290dp trigger.
     */
    private int scrollOffset = 0;
    private GridLayoutManager layoutManager;
    private DailyRewardEntryController rewardEntryController;
    private app.dailytask.DailyRewardEntryController rewardClaimer;

    /**
     * Takes whatever daily snapshot the repository has pending and binds it. When none is pending,
     * or it holds no daily data, the current list stays as it is.
     */
    private void requestDailyData(final boolean fromCache) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }

        CategoryRepository.DailySnapshot snapshot = CategoryRepository.getInstance().takePendingSnapshot();
        if (snapshot != null && snapshot.daily != null) {
            RefreshAnalytics.refreshSuccess("daily");
            bindDailyData(snapshot.daily);
        }
    }

    /**
     * Rebuilds the whole list from data. Any exception thrown while building is printed and
     * swallowed, so the previously shown list and loading state stay unchanged.
     */
    private void bindDailyData(DailyData data) {
        try {
            if (!ContextUtils.isFragmentActive(this)) {
                return;
            }
            dailyData = data;
            slidingView.setDailySlidingData(data);

            items = new ArrayList<>();
            // The loop's update clause resets ii to 0 for every month, so positionInGroup counts
            // images within one month. The first month gets no header item; its label goes to the
            // toolbar instead.
            for (int i = 0, ii = 0; i < dailyData.getContent().size(); i++, ii = 0) {
                DailyMonthData monthData = dailyData.getContent().get(i);
                if (i == 0) {
                    bindMonthHeader(monthData);
                } else {
                    items.add(monthData);
                }

                // Sorts each month newest day first, in place, on the model's own list.
                Collections.sort(monthData.getData(), (o1, o2) -> (int) (o2.getDay() - o1.getDay()));
                for (int j = 0; j < monthData.getData().size(); j++) {
                    PixelImage image = monthData.getData().get(j);
                    items.add(image);
                    // The first image of the first month is skipped and keeps whatever
                    // positionInGroup it had. Example: a first month with days 5, 4, 3 leaves the
                    // day-5 image unset, then gives 4 → 0 and 3 → 1; a later month's images start
                    // again at 0.
                    if (i != 0 || j != 0) {
                        image.setPositionInGroup(ii++);
                    }
                }
            }

            // Marks images as completed or unlocked from locally saved pixel data before the
            // adapter sees them.
            markPixelStates(new PixelDataHolder(LocalPixelDataManager.getInstance().getData()), items);

            // The stored time is divided by 1000 before being compared with the newest image's day
            // value. items.get(0) is that image because the first month has no header in the list.
            // A match posts EnabledHolder(true).
            long dailyTime = PreferenceUtils.getLong2("key_daily_time", 0) / 1000;
            long day = ((PixelImage) items.get(0)).getDay();
            boolean isSame = DateUtils2.isSameDay(dailyTime, day);
            if (isSame) {
                EventBus.getDefault().post(new EnabledHolder(true));
            }

            // The first month is passed separately because it has no header item in the list.
            adapter.setData(items, dailyData.getContent().get(0));
            adapter.notifyDataSetChanged();

            // Passes false here, while the error path in onLoadingStart passes true only when the
            // adapter is empty.
            finishLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grid. Change animations are off, so notifyItemChanged rebinds items without a
     * cross-fade. Spacing and span width depend on the adapter's view type, and the scroll
     * listener drives the toolbar.
     */
    private void initRecyclerView() {
        guideDialog = new DailyGuideDialog(getActivity());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        SimpleItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        adapter = new DailyAdapter(getActivity(), this::updateMonthTitle);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view,
                                       final RecyclerView parent, final RecyclerView.State state) {
                int p = parent.getChildAdapterPosition(view);
                int viewType = adapter.getItemViewType(p);
                // Items of view type 9980 get gutters from positionInGroup. Even positions get 8
                // outside and 4 inside, odd positions 4 inside and 8 outside, so the two columns
                // end up 8 apart. Positions 0 and 1 form a month's first row and get top padding;
                // later rows get only bottom padding.
                if (viewType == 9980) {
                    int pos = ((PixelImage) adapter.getDisplayList().get(p)).getPositionInGroup();
                    outRect.top = pos > 1 ? 0 : Dimens.paddingDp8;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = pos % 2 == 0 ? Dimens.spacing8Dp : Dimens.spacing4Dp;
                    outRect.right = pos % 2 == 0 ? Dimens.spacing4Dp : Dimens.spacing8Dp;
                } else if (viewType == 9990) {
                    outRect.left = outRect.right = Dimens.spacing8Dp;
                } else if (viewType == 9991) {
                    outRect.top = Dimens.paddingDp8;
                    outRect.left = outRect.right = Dimens.spacing8Dp;
                }
            }
        });

        AppUtils.bindScrollReport(this, recyclerView, adapter);
        layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two spans, adapter position 0 and view type 9990 take the full width and
                // every other item takes one column.
                int viewType = adapter.getItemViewType(position);
                return (position == 0 || (viewType == 9990)) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The thresholds convert dp to pixels. At density 3 the toolbar appears after 870px of
        // downward scroll and slides over 150px.
        float density = getResources().getDisplayMetrics().density;
        int triggerOffset = (int) (290 * density);
        int toolbarHeight = (int) (50 * density);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                // Scrolling back up subtracts dy, so the toolbar hides again once the total drops
                // to the trigger or below.
                scrollOffset += dy;
                if (scrollOffset > triggerOffset) {
                    setToolbarShown(true, toolbarHeight);
                } else {
                    setToolbarShown(false, toolbarHeight);
                }
            }
        });
        adapter.setFragment(this);
        initExposureTracker();
    }

    private void initDrawerViews() {
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        slidingView = rootView.findViewById(R.id.view_daily_sliding);
    }

    private void initToolbar() {
        toolbarLayout = rootView.findViewById(R.id.activity_toolbar);
        titleText = rootView.findViewById(com.appsflyer.R.id.title);
        progressText = rootView.findViewById(R.id.progress);
        actionButton = rootView.findViewById(R.id.img_daily_action);
        actionButton.setOnClickListener(this::onDrawerButtonClick);
        // The toolbar stays hidden until the scroll listener passes the trigger offset.
        toolbarLayout.setVisibility(View.GONE);
    }

    /**
     * Called back by the adapter. It walks up from the first visible position to the nearest month
     * header. Items of the first month have no header above them, so the search fails there and
     * the first month is shown. Example: first visible item at index 7 with a header at index 4
     * shows that header's month.
     */
    private void updateMonthTitle() {
        int p = layoutManager.findFirstVisibleItemPosition();
        List<? super ListItem> items = adapter.getDisplayList();
        DailyMonthData data = null;
        if (p >= 0 && p < items.size()) {
            for (int i = p; i >= 0; i--) {
                if (items.get(i) instanceof DailyMonthData) {
                    data = (DailyMonthData) items.get(i);
                    break;
                }
            }
        }
        if (data == null) {
            data = dailyData.getContent().get(0);
        }
        bindMonthHeader(data);
    }

    private void onDrawerButtonClick(View view) {
        drawerLayout.openDrawer(Gravity.END);
        DailyAnalytics.clickMonthMore();
    }

    // 使用pixelData标志pixelImage状态
    private void markPixelStates(PixelDataHolder dataHolder, List<ListItem> images) {
        // Without saved pixel data nothing is marked and images keep their current flags. Flags
        // are only set to true here, never cleared.
        if (dataHolder.pixelData == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            ListItem item = images.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }
            PixelImage im = (PixelImage) item;
            if (dataHolder.pixelData.getFullFillIdList().contains(im.getId())) {
                im.setFullFill(true);
            }
            if (dataHolder.pixelData.getUnlockIdList().contains(im.getId())) {
                im.setUnlock(true);
            }
        }
    }

    /**
     * The guard ignores repeated calls, so continuous scroll events do not restart the animation.
     * Showing places the toolbar one height above and slides it down over 300ms. Hiding slides it
     * up and sets it to GONE only when that animation ends.
     */
    private void setToolbarShown(boolean shown, float toolbarHeight) {
        if (toolbarShown == shown) {
            return;
        }
        toolbarShown = shown;
        if (toolbarShown) {
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setTranslationY(-toolbarHeight);
            toolbarLayout.animate().translationY(0).setDuration(300).start();
        } else {
            toolbarLayout.clearAnimation();
            toolbarLayout.animate().translationY(-toolbarHeight).setDuration(300).withEndAction(this::hideToolbar).start();
        }
    }

    private void hideToolbar() {
        toolbarLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the month label and a count of images whose ids are in the locally saved completed
     * set, out of data.getTotal(), with the count in black. Any failure while counting is printed
     * and leaves the previous progress text.
     */
    private void bindMonthHeader(DailyMonthData data) {
        if (data == null) {
            return;
        }
        titleText.setText(data.getMonthLabel());
        progressText.setVisibility(View.VISIBLE);
        try {
            Set<String> fullfill = LocalPixelDataManager.getInstance().getData().getFullFillIdList();
            int num = 0;
            for (ListItem i : data.getData()) {
                if (fullfill.contains(((PixelImage) i).getId())) {
                    num++;
                }
            }
            progressText.setText(Html.fromHtml("<font color='#000000'>" + num + "</font>" + "/" + data.getTotal()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeGuideView(GuideCloseEvent event) {
        guideDialog.dismiss();
        adapter.notifyItemChanged(0);
    }

    @Override
    protected void onUserHidden() {
        super.onUserHidden();
        if (adapter != null) {
            adapter.setSelectable(false);
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    protected void onUserVisible() {
        // Becoming visible reports shown images and re-enables selection. It also pulls any
        // pending snapshot once the view exists and asks OfflineManager to recheck the server.
        super.onUserVisible();
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
        if (adapter != null) {
            adapter.setSelectable(true);
            adapter.notifyItemChanged(0);
        }
        DailyAnalytics.show();

        if (ContextUtils.isFragmentActive(this) && rootView != null) {
            requestDailyData(false);
        }
        OfflineManager.getInstance().recheckServer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moveToPosition(StringHolder stringHolder) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof DailyMonthData) {
                String year = stringHolder.getText().split("_")[0];
                String month = stringHolder.getText().split("_")[1];
                if (year.equals(((DailyMonthData) items.get(i)).getYearLabel()) && month.equals(((DailyMonthData) items.get(i)).getMonthLabel())) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownFinish(FlagHolder flagHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (flagHolder.flag) {
            return;
        }
        onLoadingStart();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownTime(CountDownTimeEvent event) {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Cancels the reward entry controller's pending work when the view goes away. EventBus
        // stays registered until onDestroy, so events can still reach this fragment after its view
        // is destroyed.
        super.onDestroyView();
        if (rewardEntryController != null) {
            rewardEntryController.cancelAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder holder) {
        if (rewardClaimer != null) {
            rewardClaimer.updateVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineDataRefreshedEvent(OfflineCheckedEvent event) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (rootView == null) {
            return;
        }

        if (isVisibleAndStarted()) {
            requestDailyData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder holder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (holder.image == null) {
            return;
        }
        if (adapter != null) {
            List<? super ListItem> items = adapter.getDisplayList();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (!(item instanceof PixelImage)) {
                    continue;
                }
                PixelImage im = (PixelImage) item;
                if (holder.image.getId().equals(im.getId())) {
                    im.setFullFill(holder.image.isFullFill());
                    im.setUnlock(holder.image.isUnlock());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder tagHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (tagHolder.image == null) {
            return;
        }
        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (!(item instanceof PixelImage)) {
                    continue;
                }
                PixelImage im = (PixelImage) item;
                if (tagHolder.image.getId().contains(im.getId())) {
                    im.setFullFill(false);
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleAndStarted() && rootView != null) {
            rewardEntryController.showEntry();
        }
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_daily, container, false);
        initToolbar();
        initDrawerViews();
        initRecyclerView();

        DailyRewardEntryView rewardEntry = rootView.findViewById(R.id.daily_reward_entry);
        rewardEntryController = new DailyRewardEntryController(this, rewardEntry, false);
        rewardEntryController.refresh();

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDrawerLayout(CloseDrawerEvent event) {
        drawerLayout.closeDrawers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDailyGuideView(DailyGuideShowEvent event) {
        guideDialog.show();
    }

    @Override
    protected void onLoadingStart() {
        OfflineManager.getInstance().subscribeDaily(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                bindDailyData((DailyData) data);
            }

            @Override
            public void onError() {
                if (ContextUtils.isFragmentActive(DailyFragment.this)) {
                    finishLoading(adapter.getItemCount() == 0);
                }
            }
        });
    }
}
