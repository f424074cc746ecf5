/*
 * Base for list screens. onCreateView takes the subclass's content view, wires a retry indicator
 * and starts a load; subclasses begin their fetch in onLoadingStart and report back through
 * finishLoading. Exposure stats come from two paths: a VisibleItemTracker calls onItemVisible for
 * items it finds visible, and EventBus handlers report items whose image or theme cover finishes
 * loading later. initExposureTracker must run after recyclerView has a PixelListAdapter, and both
 * paths stay idle until it does.
 */
package app.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.BonusListFragment;
import app.bonus2.CategoryListFragment;
import app.core.NetworkRetryView;
import app.gallery.PixelListAdapter;
import com.minovex.sandbox.common.event.PixelImageLoadEvent;
import app.model.ThemeDataHolder;
import app.scroll.VisibleItemTracker;
import app.stats.StatsManager;

import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.base.ContextUtils;

import daily.ui.DailyFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public abstract class BaseListFragment extends VisibleFragment {

    protected NetworkRetryView networkIndicator;
    protected View networkIndicatorView;
    protected View contentView;
    protected RecyclerView recyclerView;
    private boolean loading;
    private VisibleItemTracker exposureTracker;

    /**
     * Needs contentView, so it runs only after createContentView; a retry restarts loading through
     * refresh.
     */
    private void initNetworkIndicator() {
        networkIndicatorView = contentView.findViewById(R.id.network_indicator);
        networkIndicator = new NetworkRetryView(networkIndicatorView);
        networkIndicator.setRetryListener(new NetworkRetryView.RetryListener() {
            @Override
            public void onRetry() {
                refresh();
            }
        });
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();

        // Only these three list types re-check visible items when the fragment becomes visible
        // again.
        if (exposureTracker != null && (this instanceof CategoryListFragment
                || this instanceof BonusListFragment
                || this instanceof DailyFragment)) {
            exposureTracker.checkVisibleItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container);
        initNetworkIndicator();
        refresh();
        return contentView;
    }

    /**
     * Dropping the indicator makes startLoading and finishLoading do nothing until the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkIndicator != null) {
            networkIndicator.clear();
            networkIndicator = null;
        }
    }


    /**
     * Reports an item whose image finished loading after it was already on screen, since
     * onItemVisible skips images that have not loaded. Daily images are ignored in the category
     * list. Images already in the me list are not reported unless the event carries a pack id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageLoadFinishEvent(PixelImageLoadEvent event) {
        if (!ContextUtils.isFragmentActive(this)) return;
        if (exposureTracker == null) return;
        if (event.skip) return;
        PixelImage pixelImage = event.pixelImage;
        if (pixelImage.isDaily() && this instanceof CategoryListFragment) return;
        if (!isVisibleAndStarted()) return;
        if (!exposureTracker.isItemVisible(event.position)) return;
        if (event.packId != null) {
            // The cast needs a LinearLayoutManager or a subclass of it, and findViewByPosition
            // takes the event's adapter position.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View view = layoutManager.findViewByPosition(event.position);
            StatsManager.getInstance().trackImageShow(view, event.position, "home_pack", event.packId, exposureTracker);
        } else {
            //图片加载完毕才会show
            if (!LocalPixelDataManager.getInstance().inMeList(pixelImage.getId())) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View view = layoutManager.findViewByPosition(event.position);
                StatsManager.getInstance().trackImageShow(view, event.position, pixelImage.getEventName(), pixelImage.getIdForEvent(), exposureTracker);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeCoverLoadFinishEvent(ThemeDataHolder event) {
        if (!ContextUtils.isFragmentActive(this)) return;
        if (exposureTracker == null) return;
        if (!isVisibleAndStarted()) return;
        if (!exposureTracker.isItemVisible(event.themeIndex)) return;
        //图片加载完毕才会show
        if (event.themeData.id != null) {
            // Only covers with an id are reported, under home_theme.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View view = layoutManager.findViewByPosition(event.themeIndex);
            StatsManager.getInstance().trackImageShow(view, event.themeIndex, "home_theme", event.themeData.id, exposureTracker);
        }
    }


    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Requires recyclerView with a PixelListAdapter already set; each call adds another scroll
     * listener.
     */
    public void initExposureTracker() {
        //曝光打点
        PixelListAdapter adapter = (PixelListAdapter) recyclerView.getAdapter();
        exposureTracker = new VisibleItemTracker(recyclerView) {
            {
                // Set in the anonymous class's initializer, so it is in place before the tracker
                // receives any scroll callback.
                threshold = 130;
            }

            @Override
            public void onItemVisible(View view, int position) {
                // Positions past the end of the display list are skipped before get could throw.
                if (position >= adapter.getDisplayList().size()) return;//防止越界
                Object item = adapter.getDisplayList().get(position);

                // Each item type reports with its own event name and id. Images and unlocked
                // levels count only once their first image has loaded and only if they are not in
                // the me set.
                if (item instanceof PixelImage) {
                    PixelImage pixelImage = (PixelImage) item;
                    if (!BaseListFragment.this.isVisibleAndStarted()) return;
                    //图片加载完毕才会show
                    if (pixelImage.isLoadedInitImage()) {
                        //不展示已经在me中的
                        if (!LocalPixelDataManager.getInstance().getData().getMeIdSet().contains(pixelImage.getId())) {
                            StatsManager.getInstance().trackImageShow(view, position, pixelImage.getEventName(), pixelImage.getIdForEvent(), this);
                        }

                    }
                } else if (item instanceof PixelPack) {
                    PixelPack pack = (PixelPack) item;
                    if (!BaseListFragment.this.isVisibleAndStarted()) return;
                    StatsManager.getInstance().trackImageShow(view, position, "home_pack", pack.id, this);
                } else if (item instanceof PixelLevelInfo) {
                    PixelLevelInfo levelInfo = (PixelLevelInfo) item;
                    PixelImage pixelImage = levelInfo.pixelImage;
                    if (!BaseListFragment.this.isVisibleAndStarted()) return;
                    //图片加载完毕才会show
                    if (levelInfo.isLevelUnlocked && pixelImage.isLoadedInitImage()) {
                        //不展示已经在me中的
                        if (!LocalPixelDataManager.getInstance().getData().getMeIdSet().contains(pixelImage.getId())) {
                            StatsManager.getInstance().trackImageShow(view, position, pixelImage.getEventName(), pixelImage.getIdForEvent(), this);
                        }
                    }
                } else if (item instanceof ThemeJsonData) {
                    ThemeJsonData themeJsonData = (ThemeJsonData) item;
                    if (!BaseListFragment.this.isVisibleAndStarted()) return;
                    StatsManager.getInstance().trackImageShow(view, position, "home_theme", themeJsonData.id, this);
                }
            }


            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // A visibility check also runs each time scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkVisibleItems();
                }
            }

            @Override
            public boolean isItemVisible(int position) {
                // Folding fragment visibility in here means that neither the tracker nor the
                // load-event handlers report anything while the fragment is hidden.
                return BaseListFragment.this.isVisibleAndStarted() && super.isItemVisible(position);
            }
        };
        recyclerView.addOnScrollListener(exposureTracker);
    }

    /**
     * Subclasses call this when a load ends. It clears the loading guard and hides the loading
     * state, but hides the retry view only on success, so a failed load leaves it in place.
     */
    public void finishLoading(boolean success) {
        loading = false;
        if (networkIndicator != null) {
            networkIndicator.showState(false);
            if (success) {
                networkIndicator.showRetryView(false);
            }
        }
    }

    protected void onLoadingStart() {
    }

    /**
     * The loading flag prevents a second start while a load is in progress, so onLoadingStart runs
     * once per started load.
     */
    protected final void startLoading(boolean showLoadingAnim) {
        if (networkIndicator == null) return;
        if (!loading) {
            loading = true;
            if (showLoadingAnim) {
                networkIndicator.showLoading();
            }
            onLoadingStart();
        }
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    public void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    /**
     * Used on the first view creation and on retry, and always shows the loading animation.
     */
    protected final void refresh() {
        startLoading(true);
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Runs only when a drag starts with no load in progress and load-more turned on. The
            // base isLoadMoreEnabled returns false, so a subclass must override it.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !loading && isLoadMoreEnabled()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
            }
        }
    }
}
