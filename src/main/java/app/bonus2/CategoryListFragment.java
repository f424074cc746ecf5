/*
 * Shows one category's pixel images in a grid, building the list lazily the first time the page is
 * both laid out and visible to the user. loadData asks OfflineManager to fill the category, then
 * reads its pages back, applies the locally stored fill and unlock flags and hands them to the
 * adapter. Brand-new categories also drive a theme banner taken from the parent SquareFragment,
 * and can open an image queued by the reminder scheduler. EventBus subscriptions, registered when
 * the content view is made and unregistered when it is destroyed, keep rows in step with progress,
 * download, billing and local-data changes.
 */
package app.bonus2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.CategoryRepository;
import app.core.OfflineManager;
import app.core2.LaunchTimer;
import app.gallery.PixelListAdapter;
import app.library.SquareFragment;
import app.model.BillingSucceededEvent;
import com.minovex.sandbox.common.event.BannerCountdownFinishEvent;
import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import model.CategoryRefreshEvent;
import com.minovex.sandbox.common.event.ShareCloseEvent;
import app.model.FullFillEvent;
import com.minovex.sandbox.common.event.MainResumeEvent;
import app.model.PixelDataHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import app.model.ThemeProgressEvent;
import app.reminder.PixelReminderScheduler;
import app.settings.SettingFragment;
import app.support.AppUtils;
import app.support.Dimens;
import app.theme.ThemeManager;
import app.theme.ThemeProgressPrefs;
import app.ui.list.BaseListFragment;

import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.anal.LibraryScreenAnalytics;
import com.minovex.sandbox.utils.anal.RefreshAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.obritor.pixel.three.Pixel3DActivity;

import theme.ThemeEntryPresenter;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;


public class CategoryListFragment extends BaseListFragment {

    /**
     * Parsed from the "pixel_category" argument in onCreate; most methods dereference it without a
     * null check.
     */
    private PixelCategory category;
    private int categoryPos;
    /**
     * Latest pages read from the category; null until the first refresh or successful load.
     */
    private List<? extends ListItem> pixelList;
    private PixelListAdapter adapter;
    /**
     * Only set for new categories whose parent is a SquareFragment, so any banner call is guarded
     * by a null check.
     */
    private ThemeEntryPresenter bannerAd;
    /**
     * Wall-clock time of the last loadData call, compared against today's date on main-activity
     * resume.
     */
    private long lastLoadTime;

    /**
     * Set to true just before initList runs, so it marks that initialisation started, not that
     * data arrived.
     */
    private boolean dataLoaded;
    private boolean viewCreated;
    private boolean pageVisible;
    private Handler handler;
    private String rewardAdId;

    /**
     * For a new category, a pending category from the repository replaces the current one; if none
     * is queued the list stays as it is. For other categories, a successful removal from the
     * repository means a refresh is due, so the grid scrolls to the top and reloads.
     */
    private void refreshCategory(boolean isRefresh) {
        if (adapter == null) {
            return;
        }
        if (category.isNew()) {
            CategoryRepository.CategoryEntry categoryEntry = CategoryRepository.getInstance().takePendingCategory();
            if (categoryEntry == null || categoryEntry.category == null) {
                return;
            }
            recyclerView.smoothScrollToPosition(0);
            category = categoryEntry.category;
            // Merge and flag the images before setData so the adapter binds rows with final state.
            category.mergeTestImageToImageList();
            pixelList = category.getPixelPages();
            PixelDataHolder holder = new PixelDataHolder(LocalPixelDataManager.getInstance().getData());
            applyPixelFlags(holder, pixelList);
            adapter.setData(pixelList);
            adapter.notifyDataSetChanged();
            startLoading(false);

            // Posted so visible rows are reported after the RecyclerView has laid out the new
            // data.
            recyclerView.post(this::refreshBanner);
            // A theme entry can only lead the list; when it does, it becomes the selected theme.
            if (!pixelList.isEmpty() && pixelList.get(0) instanceof ThemeJsonData) {
                ThemeManager.getInstance().onThemeSelected((ThemeJsonData) pixelList.get(0));
            }
            RefreshAnalytics.refreshSuccess("library");
        } else {
            if (CategoryRepository.getInstance().removeCategory(category.getId()) == null) {
                //找不到主题要刷新的分类
                return;
            }
            //刷新本地的分类数据
            recyclerView.smoothScrollToPosition(0);
            loadData();
            RefreshAnalytics.refreshSuccess("library");
        }
    }

    private static void showInterstitialAd(){
        ThemeManager.getInstance().reportPendingTheme();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Covers the case where the page became visible before the view existed.
        tryInit();
    }

    /**
     * Wires the adapter, decorations and grid layout to the RecyclerView, then starts the first
     * load.
     */
    private void initList() {

        if (category.isNew()) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof SquareFragment) {
                bannerAd = ((SquareFragment) fragment).getThemeEntryPresenter();
            }
        }
        adapter = new PixelListAdapter("square_list") {
            @Override
            protected boolean isGridMode() {
                return true;
            }
        };
        // The adapter reads the reward ad session id lazily, so it sees whatever showRewardVideo
        // stored last.
        adapter.adShowIdProvider = this::getRewardAdId;
        // The source tag is "lib_new" or "lib_pack" for those kinds, otherwise the category's
        // English name.
        if (category.isNew()) {
            adapter.setSource("lib_new");
        } else if (category.isPack()) {
            adapter.setSource("lib_pack");
        } else {
            adapter.setSource(category.getEnName());
        }

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Spacing depends only on the row's view type; types not listed keep the default
                // zero offsets.
                final int pos = parent.getChildAdapterPosition(view);
                final int type = adapter.getItemViewType(pos);
                if (type == 9980) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                } else if (type == 9981) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.inset5Point25Dp;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                } else if (type == 9200) {
                    outRect.top = 0;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = outRect.right = Dimens.spacing4Dp;
                }

            }

        });
        // Two columns on phones and three on tablets.
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), ContextUtils.isTablet(getContext()) ? 3 : 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                int type = adapter.getItemViewType(pos);
                // View types 9980 and 9981 take one column; every other type spans the whole row,
                // e.g. on a phone with 2 spans a 9980 row is half width and a 9200 row is full
                // width.
                if (type == 9980 || type == 9981) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addLoadMoreListener();
        initExposureTracker();
        AppUtils.bindScrollReport(this, recyclerView, adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setFragment(this);
        loadData();
    }

    /**
     * Needs both flags because onViewCreated and onUserVisible can come in either order; whichever
     * arrives second starts the list, and dataLoaded keeps initList to one run. Returns true only
     * when it initialised.
     */
    private boolean tryInit() {
        if (viewCreated && pageVisible) {
            if (ContextUtils.isFragmentActive(this)) {
                if (!dataLoaded) {
                    dataLoaded = true;
                    initList();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing before initList has built the adapter.
     */
    private void loadData() {
        if (adapter == null) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        OfflineManager.getInstance().loadCategory(category, true, new OfflineManager.ResultCallback() {
            @Override
            public void onError() {
                if (ContextUtils.isFragmentActive(CategoryListFragment.this)) {
                    LaunchTimer.onCategoryLoaded(false);
                    // Shows the loading state again only when nothing is displayed yet; existing
                    // rows stay on screen after a failed reload.
                    startLoading(adapter.getItemCount() == 0);
                }
            }

            @Override
            public void onResult(Object value) {
                // The callback can arrive after the fragment is gone, so it bails out before
                // touching views.
                if (!ContextUtils.isFragmentActive(CategoryListFragment.this)) {
                    //页面被销毁，或不可用
                    return;
                }
                // Pages are read from the category rather than from value.
                CategoryListFragment.this.pixelList = category.getPixelPages();
                PixelDataHolder holder = new PixelDataHolder(LocalPixelDataManager.getInstance().getData());
                applyPixelFlags(holder, pixelList);
                LaunchTimer.onCategoryLoaded(true);
                adapter.setData(pixelList);
                adapter.notifyDataSetChanged();
                startLoading(false);
                recyclerView.post(this::reportVisible);
                if (category.isNew()) {
                    // New categories wait one second before binding the theme banner.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showThemeAfterLoad();
                        }
                    }, 1000);

                    //从通知打开新的
                    PixelImage pixelImage = PixelReminderScheduler.takePendingPixel();
                    if (pixelImage != null) {
                        if (pixelImage.is3D()) {
                            Pixel3DActivity.launch(getActivity(), pixelImage, false, "push", null, false);

                        } else {
                            FullActivity.startEditImage(getActivity(), null, "push", null, false, false, pixelImage);
                        }
                    }
                } else {
                    // Other categories report the pending theme half a second after the list is
                    // shown.
                    handler.postDelayed(this::reportPending, 500);
                }
            }

            private void reportVisible() {
                AppUtils.reportVisiblePixelShows(recyclerView, adapter);
            }

            private void reportPending() {
                ThemeManager.getInstance().reportPendingTheme();
            }
        });
    }

    /**
     * Only sets flags to true, never clears them; non-image items are skipped and a holder without
     * pixel data leaves the list untouched. For example, an image whose id is in both the fill and
     * unlock id lists ends up marked as both full-filled and unlocked.
     */
    private void applyPixelFlags(PixelDataHolder holder, List<?> dataList) {
        if (holder.pixelData == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            Object data = dataList.get(i);
            if (data instanceof PixelImage) {
                PixelImage image = (PixelImage) data;
                if (holder.pixelData.getFullFillIdList().contains(image.getId())) {
                    image.setFullFill(true);
                }
                if (holder.pixelData.getUnlockIdList().contains(image.getId())) {
                    image.setUnlock(true);
                }
            }
        }
    }

    public static CategoryListFragment newInstance(Bundle args) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a leading theme entry and a banner presenter; the banner's visibility follows the
     * current page state, and the theme is selected half a second later.
     */
    private void showThemeAfterLoad() {
        if (pixelList != null && pixelList.size() > 0 && pixelList.get(0) instanceof ThemeJsonData) {
            ThemeJsonData data = (ThemeJsonData) pixelList.get(0);
            if (bannerAd != null) {
                bannerAd.bind(data, recyclerView);
                bannerAd.setVisible(pageVisible);
                handler.postDelayed(() -> showThemeAd(data), 500);
            }
        }
    }

    private static void showThemeAd(ThemeJsonData data) {
        ThemeManager.getInstance().onThemeSelected(data);
    }

    /**
     * Checks visibility now and again after the one-second delay, since the page may have been
     * hidden or paused in between; only then does it start a new ad session and record the
     * reward-show event.
     */
    public void showRewardVideo() {
        if (pageVisible && isAdded() && getParentFragment() != null && getParentFragment().isVisible() && this.recyclerView != null) {
            View view = this.recyclerView;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageVisible && isAdded() && isResumed()) {
                        // Stored so the adapter's adShowIdProvider can tie later clicks to this
                        // session.
                        rewardAdId = AdManager.getAdSessionId();
                        AdManager.trackRewardShow(rewardAdId, "rewardVideo", "pic");
                    }
                }
            }, 1000);
        }
    }

    /**
     * Classification checks GIF first, then colored, then 3D; an image that is both GIF and
     * colored is reported as "gif", and one matching none is "normal".
     */
    public void logImageClick(PixelImage pixelImage) {
        LibraryScreenAnalytics.logClickPic(category.getEnName(), categoryPos);
        String imageType = "normal";
        if (pixelImage.isGIF()) {
            imageType = "gif";
        } else if (pixelImage.isColored()) {
            imageType = "colored";
        } else if (pixelImage.is3D()) {
            imageType = "3d";
        }
        LibraryScreenAnalytics.logClickPicType(imageType);
    }

    @Override
    protected void onUserVisible() {
        // Set before tryInit so its visibility check passes.
        pageVisible = true;
        if (!dataLoaded) {
            tryInit();
        }
        if (ContextUtils.isFragmentActive(this)) {
            // Category is null when the fragment was created without arguments.
            if (category != null) {
                refreshCategory(false);
                if (pixelList != null) {
                    // The delay lets refreshCategory's list changes settle before the pending
                    // theme is reported.
                    handler.postDelayed(() -> showInterstitialAd(), 500);
                }
            }
        }
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
        if (bannerAd != null) {
            bannerAd.setVisible(true);
        }
        // Called on each visibility change; its own checks decide whether an ad session starts.
        showRewardVideo();
    }

    @Override
    protected void onUserHidden() {
        // Hiding only marks the page and banner invisible; the list and its data are kept.
        pageVisible = false;
        if (bannerAd != null) {
            bannerAd.setVisible(false);
        }
    }

    private String getRewardAdId() {
        return rewardAdId;
    }

    public PixelCategory getCategory() {
        return category;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGotoNewTopEvent(CategoryRefreshEvent event) {
        if (ContextUtils.isFragmentActive(this) && category != null && category.isNew()) {
            refreshCategory(true);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Registered here and unregistered in onDestroyView, so events are received only while a
        // content view exists.
        EventBus.getDefault().register(this);
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_category_list, container, false);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the refresh until the list has been set up and the page is shown.
        if (category!=null && pageVisible && dataLoaded && ContextUtils.isFragmentActive(this)) {
            refreshCategory(false);
            if (pixelList != null) {
                handler.postDelayed(() -> reportPendingTheme(), 500);

            }
        }
        showRewardVideo();
    }

    private static void reportPendingTheme(){
        ThemeManager.getInstance().reportPendingTheme();
    }

    /**
     * Copies progress from the event into the matching theme entry and redraws only that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSceneProgressChanged(ThemeProgressEvent event) {

        if (!ContextUtils.isFragmentActive(this) || adapter == null) {
            return;
        }
        if (category.isNew()) {
            // In a new category only the first row can be a theme, and it is considered only when
            // the list has more than one entry.
            List dataList = adapter.getDisplayList();
            if (dataList.size() > 1) {
                Object entry = dataList.get(0);
                if (entry instanceof ThemeJsonData) {
                    ThemeJsonData data = (ThemeJsonData) entry;
                    if (data.id.equals(event.themeId)) {
                        data.progress = event.progress;
                        data.finishElmNum = ThemeProgressPrefs.getInstance().getFinishedCount(event.themeId);
                        data.totalProgress = event.totalProgress;
                        adapter.notifyItemChanged(0);
                        // When the theme is complete (progress equals the total), the banner is
                        // rebound so it shows the finished state.
                        if (data.progress == data.totalProgress) {
                            if (bannerAd != null) {
                                bannerAd.bind(data, recyclerView);
                            }

                        }
                    }
                }
            }
        } else if (category.isTheme()) {
            // In a theme category, rows are read as theme entries; the search stops at the first
            // id match.
            List dataList = adapter.getDisplayList();
            for (int i = 0; i < dataList.size(); i++) {
                ThemeJsonData entry = (ThemeJsonData) dataList.get(i);
                if (entry.id.equals(event.themeId)) {
                    entry.progress = event.progress;
                    entry.finishElmNum = ThemeProgressPrefs.getInstance().getFinishedCount(event.themeId);
                    entry.totalProgress = event.totalProgress;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloaderCompleted(DownloaderCompletedEvent holder) {
        if (adapter != null) {
            // The event's count is used directly as the adapter position to redraw.
            adapter.notifyItemChanged(holder.getCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder event) {
        if (ContextUtils.isFragmentActive(this) && event.image != null && adapter != null) {
            // A non-null tag means the change belongs to a pack, so only that pack's row is
            // redrawn; otherwise the image with the same id copies the event's fill and unlock
            // flags.
            List<? super ListItem> data = adapter.getDisplayList();
            String packTag = event.tag;
            if (packTag != null) {
                for (int i = 0; i < data.size(); i++) {
                    Object item = data.get(i);
                    if (item instanceof PixelPack && packTag.equals(((PixelPack) item).id)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    Object item = data.get(i);
                    if (item instanceof PixelImage) {
                        PixelImage pixelImage = (PixelImage) item;
                        if (event.image.getId().equals(pixelImage.getId())) {
                            pixelImage.setFullFill(event.image.isFullFill());
                            pixelImage.setUnlock(event.image.isUnlock());
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalPixelDataChangedEvent(PixelDataHolder event) {
        if (ContextUtils.isFragmentActive(this) && adapter != null) {
            // Reapplies flags to what is displayed and redraws everything, since any row may be
            // affected.
            applyPixelFlags(event, adapter.getDisplayList());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder event) {
        if (ContextUtils.isFragmentActive(this) && event.image != null && adapter != null) {
            String packTag = event.tag;
            if (packTag != null) {
                // Looks in pixelList, not the adapter's display list, and resets the adapter data
                // from it after clearing the image's fill flag.
                for (int i = 0; i < pixelList.size(); i++) {
                    Object item = pixelList.get(i);
                    if (item instanceof PixelPack && ((PixelPack) item).id.equals(packTag)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < pixelList.size(); i++) {
                    Object item = pixelList.get(i);
                    if (item instanceof PixelImage) {
                        PixelImage pixelImage = (PixelImage) item;
                        if (event.image.getId().equals(pixelImage.getId())) {
                            pixelImage.setFullFill(false);
                            adapter.setData(pixelList);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideCompletedEvent(FullFillEvent event) {
        if (ContextUtils.isFragmentActive(this) && adapter != null) {
            // Passes the inverse of the hide-completed setting, so when hiding is enabled
            // completed images are dropped from the display list.
            adapter.updateDisplayList(!SettingFragment.isHideCompletedEnabled());
        }
    }


    private void refreshBanner() {
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerCountDwonFinish(BannerCountdownFinishEvent event) {
        // Reloads only for the new category.
        if (ContextUtils.isFragmentActive(this) && category != null && category.isNew()) {
            loadData();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainResumeEventt(MainResumeEvent event) {
        // Reloads at most once per calendar day: a list loaded at 23:50 and resumed at 00:10 the
        // next day is reloaded, while a resume later the same day is not.
        if (ContextUtils.isFragmentActive(this) && dataLoaded && !DateUtils.isToday(lastLoadTime)) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent event) {
        if (ContextUtils.isFragmentActive(this) && adapter != null) {
            // Full redraw, because a purchase can change how any row is shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCloseEvent(ShareCloseEvent event) {
        if (ContextUtils.isFragmentActive(this) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler is created only when arguments exist; later postDelayed calls rely on it.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.category = JsonUtils.fromJson(getArguments().getString("pixel_category"), PixelCategory.class);
            this.categoryPos = getArguments().getInt("pixel_cate_pos");
            handler = new Handler();
            // Theme categories ask for fresh progress at creation, and progress events then update
            // the rows.
            if (this.category.isTheme()) {
                ThemeManager.getInstance().refreshThemeProgress();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Detaches this fragment from the adapter, which can outlive the view.
            adapter.setFragment(null);
        }
        viewCreated = false;
        if (bannerAd != null) {
            // The banner is unbound from the RecyclerView before the reference is dropped;
            // initList reacquires it from the parent.
            bannerAd.unbind(recyclerView);
            bannerAd = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
