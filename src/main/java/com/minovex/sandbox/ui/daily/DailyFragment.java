/*
 * Shows the daily pictures as a two-column grid grouped by month, with a title row that gives the
 * current month's filled count, a side drawer for switching months and, in the "getpic" experiment
 * group, a tomorrow preview. createContentView binds the views and the recycler. onLoadData then
 * turns the loaded DailyData into one flat list in which every month after the first becomes a
 * DailyMonthData entry followed by its images, while the first month appears only in the header.
 * The fragment is registered on the EventBus from onCreate to onDestroy and handles drawer, month,
 * fill state, countdown, guide and box events on the main thread. The items list, dailyData and
 * the adapter are the state these handlers share.
 */
package com.minovex.sandbox.ui.daily;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.DensityUtil;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.utils.analytics.Analytics;
import com.minovex.sandbox.utils.date.DateUtil;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.event.BoxVisibilityEvent;
import com.minovex.sandbox.common.event.CloseDrawerEvent;
import com.minovex.sandbox.common.event.CountDownFinishEvent;
import com.minovex.sandbox.common.event.CountDownTimeEvent;
import com.minovex.sandbox.common.event.DailyGuideShowEvent;
import com.minovex.sandbox.common.event.GuideCloseEvent;
import com.minovex.sandbox.common.event.LocalPixelDataChangedEvent;
import com.minovex.sandbox.common.event.MonthSwitchEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.event.PixelImageRemovedEvent;
import com.minovex.sandbox.common.loader.DataLoader;
import com.minovex.sandbox.common.ui.BaseLoadDataFragment;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyFragment extends BaseLoadDataFragment {

    private DrawerLayout drawerLayout;
    private DailySlidingView slidingView;
    private DailyAdapter dailyAdapter;
    private TextView titleView;
    private TextView progressView;
    private GridLayoutManager layoutManager;
    /**
     * Flat adapter list that mixes DailyMonthData separators with PixelImage entries; it stays
     * null until the first load callback runs.
     */
    private List items;
    private ImageView actionButton;
    /**
     * Bound only in the "getpic" experiment group and null otherwise, which is why the callers
     * check it before use.
     */
    private DailyTomorrowView tomorrowView;
    /**
     * Bound only in the "getpic" group, like tomorrowView.
     */
    private DailyContentLayout contentLayout;
    private DailyData dailyData;
    private View rootView;
    private DailyGuideView guideView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the subscriber methods below receive events
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_daily, container, false);
        initTitleViews();
        initDrawer();
        // Goes last because it ends by calling startLoading, and onLoadData's callback uses the
        // title and drawer views bound by the two calls before it.
        initRecyclerView();
        return rootView;
    }

    private void initTitleViews() {
        titleView = rootView.findViewById(R.id.title);
        progressView = rootView.findViewById(R.id.progress);
        actionButton = rootView.findViewById(R.id.img_daily_action);
        actionButton.setOnClickListener((v) -> onActionClick(v));
    }

    private void onActionClick(View v) {
        // 打开侧边滑栏
        drawerLayout.openDrawer(Gravity.END);
    }

    private void initDrawer() {
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        slidingView = rootView.findViewById(R.id.view_daily_sliding);
    }

    @Override
    protected void onLoadData() {
        DataLoader.getInstance().load(new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(Object data) {
                // The callback can arrive after the fragment has left the screen, and everything
                // below touches its views.
                if (!FragmentUtils.isActive(DailyFragment.this)) {
                    return;
                }
                dailyData = (DailyData) data;
                slidingView.setDailySlidingData(dailyData);
                if (tomorrowView != null) {
                    if (dailyData.getTomorrowPixelImage() != null) {
                        tomorrowView.setPixelImage(dailyData.getTomorrowPixelImage());
                    }
                }
                // Rebuilt from scratch on every load, so a reload after CountDownFinishEvent
                // replaces the previous list instead of appending to it.
                items = new ArrayList();
                for (int i = 0; i < dailyData.getContent().size(); i++) {
                    DailyMonthData monthData = dailyData.getContent().get(i);
                    // The first month gets no separator entry and is shown only in the header, so
                    // its images start the list at index 0.
                    if (i != 0) {
                        items.add(monthData);
                    } else {
                        updateHeader(monthData);
                    }
                    //对每一个月的种子列表进行排序
                    Collections.sort(monthData.getData(), (image1, image2) -> (int)(image2.getDay() - image1.getDay()));
                    // pos restarts at 0 for each month and drives the column spacing. In the first
                    // month the first image is skipped because position 0 spans both columns, so
                    // first-month images a, b, c get none, 0, 1, while a later month's images x, y
                    // get 0, 1.
                    int pos = 0;
                    for (int itemIndex = 0; itemIndex < monthData.getData().size(); itemIndex++) {
                        PixelImage item = monthData.getData().get(itemIndex);
                        items.add(item);
                        // 本月第一天需要占横向空间
                        if (!(i == 0 && itemIndex == 0)) {
                            item.setPositionInGroup(pos++);
                        }
                    }
                }
                //获取像素图片的状态,设为已填充
                applyPixelState(new LocalPixelDataChangedEvent(LocalPixelDataManager.getInstance().getData()), items);

                // 弹出弹框，并滚动到最底下
                if(BitColorABTestManager.getInstance().getBoolean("exp_daily_box_show_or_not")) {
                    // The stored value is divided by 1000 before the comparison, so it is read as
                    // milliseconds and getDay as seconds. items.get(0) is the first month's newest
                    // image, since that month adds no separator and its images were sorted by day
                    // descending.
                    long time = PrefsUtil.getLong("key_daily_time", 0);
                    boolean sameDay = DateUtil.isSameDay(time / 1000, ((PixelImage) items.get(0)).getDay());
                    if(sameDay) {
                        // Handled by showTomorrow in this same fragment.
                        EventBus.getDefault().post(new BoxVisibilityEvent(true));
                    }
                }

                dailyAdapter.setItems(items);
                dailyAdapter.notifyDataSetChanged();
                finishLoad(false);
            }
        });
    }

    /**
     * Sets the month title and an "n/total" progress line. A null monthData leaves the header
     * unchanged.
     */
    private void updateHeader(DailyMonthData monthData) {
        if (monthData != null) {
            titleView.setText(monthData.getMonthLabel());
            progressView.setVisibility(View.VISIBLE);
            // Any exception while reading local data or the month's images is printed, and the
            // progress text keeps its previous value.
            try {
                int count = 0;
                Set<String> fullFillIds = LocalPixelDataManager.getInstance().getData().getFullFillIdList();
                List<PixelImage> list = monthData.getData();
                for (PixelImage image : list) {
                    if (fullFillIds.contains(image.getId())) {
                        count++;
                    }
                }
                // Only the count is wrapped in a black font tag. For example, 3 filled images in a
                // month whose total is 30 gives "3/30" with the 3 in black.
                progressView.setText(Html.fromHtml("<font color='#000000'>" + count + "</font>" + "/" + monthData.getTotal()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks list images as filled or unlocked when their ids appear in the local data. It only
     * ever sets the flags to true and never clears them. Separator entries are skipped, and
     * nothing happens when the event carries no data.
     */
    private void applyPixelState(LocalPixelDataChangedEvent localPixelDataChangedEvent, List mBannerItemImages) {
        if (localPixelDataChangedEvent.data == null) {
            return;
        }
        for (int i = 0; i < mBannerItemImages.size(); i++) {
            Object data = mBannerItemImages.get(i);
            if(data instanceof PixelImage) {
                PixelImage item = (PixelImage) data;
                if (localPixelDataChangedEvent.data.getFullFillIdList().contains(item.getId())) {
                    item.setFullFill(true);
                }
                if (localPixelDataChangedEvent.data.getUnlockIdList().contains(item.getId())) {
                    item.setUnlock(true);
                }
            }
        }
    }

    private void initRecyclerView() {
        // Only this group binds tomorrowView and contentLayout. Outside it both stay null.
        if ("getpic".equals(BitColorABTestManager.getInstance().getString("exp_daily_tab_experience_three", "group"))) {
            tomorrowView = rootView.findViewById(R.id.view_daily_tomorrow);
            tomorrowView.setVisibility(View.VISIBLE);
            contentLayout = rootView.findViewById(R.id.layout_content);
        }
        guideView = new DailyGuideView(getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The adapter calls back into updateHeaderFromScroll so the title follows the month
        // currently at the top of the grid.
        dailyAdapter = new DailyAdapter(getActivity(), () -> updateHeaderFromScroll());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = dailyAdapter.getItemViewType(position);
                // relativePosition comes from the positionInGroup values set in onLoadData. Even
                // positions sit in the left column, with the outer gap on the left; odd positions
                // sit in the right column, with the outer gap on the right. For example, 0 gets
                // outer/inner, 1 gets inner/outer.
                if (type == 9980) {
                    PixelImage item = (PixelImage) dailyAdapter.getItems().get(position);
                    int relativePosition = item.getPositionInGroup();
                    // Only positions 0 and 1, the first row of a month, get top spacing; later
                    // rows rely on the bottom spacing of the row above.
                    outRect.top = (relativePosition > 1) ? 0 : ItemSpacingConfig.verticalSpacing;
                    outRect.bottom = ItemSpacingConfig.verticalSpacing;
                    outRect.left = ( relativePosition % 2) == 0 ? ItemSpacingConfig.outerSpacing : ItemSpacingConfig.innerSpacing;
                    outRect.right = ( relativePosition % 2) == 0 ? ItemSpacingConfig.innerSpacing : ItemSpacingConfig.outerSpacing;
                }
                else if (type == 9990) {
                    outRect.right = outRect.left = ItemSpacingConfig.outerSpacing;
                }
                else if (type == 9991) {
                    outRect.top = ItemSpacingConfig.verticalSpacing;
                    outRect.left = outRect.right = ItemSpacingConfig.outerSpacing;
                }
            }
        });

        ColoringRestrictionChecker.bind(this, recyclerView, dailyAdapter);

        // Two spans; the lookup below decides which rows take both.
        layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = dailyAdapter.getItemViewType(position);
                // Adapter position 0, the first month's newest image, and type 9990 rows fill both
                // columns. Every other row takes one column.
                if (position == 0 || type == 9990) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(dailyAdapter);
        dailyAdapter.setAttachCallback(this);
        startLoading();

    }

    private void updateHeaderFromScroll() {
        // Walks backwards from the first visible row to the nearest DailyMonthData. For example,
        // if row 7 is visible first and a separator sits at row 4, that separator's month is used.
        int itemPos = layoutManager.findFirstVisibleItemPosition();
        List list = dailyAdapter.getItems();
        DailyMonthData monthData = null;
        // 找当前第一个月的 AdapterIndex
        if (itemPos >= 0 && itemPos < list.size()) {
            for (int i = itemPos; i >= 0; --i) {
                if (list.get(i) instanceof DailyMonthData) {
                    monthData = (DailyMonthData) list.get(i);
                    break;
                }
            }
        }
        // 找不到月份时使用第一个月的数据
        if (monthData == null) {
            // Rows of the first month have no separator before them, so they end up here.
            monthData = dailyData.getContent().get(0);
        }
        updateHeader(monthData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {
        if(!FragmentUtils.isActive(this)) {
            return;
        }

        if (event.image == null || dailyAdapter == null) {
            return;
        }

        List list = dailyAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            Object data = list.get(i);
            if(data instanceof PixelImage) {
                PixelImage image = (PixelImage) data;
                // Ids are unique per image, so only the first match is updated and redrawn.
                if (event.image.getId().equals(image.getId())) {
                    image.setFullFill(event.image.isFullFill());
                    image.setUnlock(event.image.isUnlock());
                    dailyAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * 切换月份
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moveToPosition(MonthSwitchEvent event) {
        // In the "getpic" group the content layout may have been scrolled to reveal tomorrowView,
        // so it is reset before the list scrolls.
        if("getpic".equals(BitColorABTestManager.getInstance().getString("exp_daily_tab_experience_three", "group"))) {
            if(contentLayout.getScrollY() != 0) {
                contentLayout.scrollTo(0, 0);
            }
        }

        //遍历items，找到月份
        for(int i=0; i < items.size(); ++i) {
            Object data = items.get(i);
            if(data instanceof DailyMonthData) {
                // The key is expected as "yearLabel_monthLabel", the label form DailySlideAdapter
                // posts. It is matched against each separator's year and month labels.
                String year = event.getMonthKey().split("_")[0];
                String month = event.getMonthKey().split("_")[1];
                if(year.equals(((DailyMonthData)(data)).getYearLabel()) && month.equals(((DailyMonthData)(data)).getMonthLabel())){
                    //滚到对应位置
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
        // No separator matched, for example for the first month, which has none in items, so the
        // list goes back to the top.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * 函数说明：关闭抽屉
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDrawerLayout(CloseDrawerEvent event) {
        drawerLayout.closeDrawers();
    }

    /**
     * 函数说明：倒计时时间截止
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownFinish(CountDownFinishEvent event) {
        if (!FragmentUtils.isActive(this)) {
            return;
        }
        // A finished countdown reloads all data, which rebuilds items and the header.
        onLoadData();
    }

    /**
     * 函数说明：显示Daily的引导界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDailyGuideView(DailyGuideShowEvent event) {
        guideView.show();
    }

    /**
     * 函数说明：隐藏Daily的引导界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeGuideView(GuideCloseEvent event) {
        guideView.dismiss();
        // Row 0 is redrawn once the guide closes.
        dailyAdapter.notifyItemChanged(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageRemovedEvent event) {
        if(!FragmentUtils.isActive(this)) {
            return;
        }

        if (event.image == null || dailyAdapter == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object data = items.get(i);
            if(data instanceof PixelImage) {
                PixelImage image = (PixelImage) data;
                // The match uses substring containment of the item id in the event id. Only the
                // filled flag is cleared, and the whole list is rebound before the loop stops at
                // the first match.
                if (event.image.getId().contains(image.getId())) {
                    image.setFullFill(false);
                    dailyAdapter.setItems(items);
                    dailyAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 函数说明：滚到底部显示tomorrow。
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showTomorrow(BoxVisibilityEvent event) {
        // contentLayout is only bound in the "getpic" group, so outside that group this event is
        // ignored.
        if (contentLayout == null) {
            return;
        }
        // With the box flag on, the offset is getBottomShowHeight in dp converted to pixels;
        // otherwise it is the tomorrow view's measured height.
        if(event.isVisible()) {
            contentLayout.setNestedScroll(true);
            if(BitColorABTestManager.getInstance().getBoolean("exp_daily_box_show_or_not")) {
                contentLayout.scrollTo(0, -DensityUtil.dip2px(getActivity(), contentLayout.getBottomShowHeight()));
            } else {
                contentLayout.scrollTo(0, -tomorrowView.getHeight());
            }
        }
        else {
            // Turning the box off only disables nested scrolling and leaves the current scroll
            // offset where it is.
            contentLayout.setNestedScroll(false);
        }
    }

    /**
     * 函数说明：动态更新tomorrow的倒计时
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownTime(CountDownTimeEvent event) {
        // Null outside the "getpic" group, so countdown updates are dropped there.
        if (tomorrowView != null) {
            tomorrowView.setCountDownTime(event.getCountDownTime());
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Rechecked on every show, after the base class handles the visibility change.
        ColoringRestrictionChecker.refresh(recyclerView, dailyAdapter);

        if("getpic".equals(BitColorABTestManager.getInstance().getString("exp_daily_tab_experience_three", "group"))) {
            if(dailyAdapter != null) {
                // Animation on row 0 runs only while the page is visible; onInvisible turns it off
                // again.
                dailyAdapter.setAnimateEnabled(true);
                dailyAdapter.notifyItemChanged(0);
            }
        }

        // Logged on every show, including repeated returns to the tab.
        Analytics.logEvent(Analytics.CATEGORY_DAILY, Analytics.ACTION_PAGE, "show");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if("getpic".equals(BitColorABTestManager.getInstance().getString("exp_daily_tab_experience_three", "group"))) {
            if(dailyAdapter != null) {
                dailyAdapter.setAnimateEnabled(false);
                dailyAdapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so a destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    public static DailyFragment newInstance() {
        return new DailyFragment();
    }
}
