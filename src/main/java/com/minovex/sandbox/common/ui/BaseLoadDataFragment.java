/*
 * Abstract list fragment that loads data into a RecyclerView and records which pixel images the
 * user has actually seen. onCreateView builds the subclass layout, wires a NetworkIndicator whose
 * retry button calls retryLoad, and starts the first load at once. startLoad and finishLoad share
 * the dataLoading flag, so only one load runs until the subclass reports its end. Image
 * impressions reach ImageEventTracker from three paths: the completely-visible scroll listener,
 * onVisible for three screen types, and PixelImageLoadEvent from the EventBus. All three apply the
 * same filter: the fragment is visible, the image is not in the me-list, and riddle images count
 * only when unlocked or purchased.
 */
package com.minovex.sandbox.common.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.imageevent.ImageEventTracker;
import com.minovex.imageevent.widget.FindCompletelyVisibleScrollListener;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.common.event.PixelImageLoadEvent;
import com.minovex.sandbox.common.helper.NetworkIndicator;
import com.minovex.sandbox.common.helper.PurchaseManager;
import com.minovex.sandbox.common.widget.pixel.BasePixelAdapter;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.category.BonusDetailsFragment;
import com.minovex.sandbox.ui.category.CategoryDetailsFragment;
import com.minovex.sandbox.ui.daily.DailyFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLoadDataFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    private boolean dataLoading;
    protected View contentView;
    protected NetworkIndicator networkIndicator;
    protected View indicatorView;
    private FindCompletelyVisibleScrollListener visibleItemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned layout must contain R.id.network_indicator, because initNetworkIndicator
        // builds the indicator from that view right after this call.
        contentView = createContentView(inflater, container);
        initNetworkIndicator();
        // dataLoading outlives the view, so recreating the view while an earlier load is still
        // pending starts nothing new.
        retryLoad();
        return contentView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    private void initNetworkIndicator() {
        indicatorView = contentView.findViewById(R.id.network_indicator);
        networkIndicator = new NetworkIndicator(indicatorView);
        networkIndicator.setRetryListener(new NetworkIndicator.RetryListener() {
            @Override
            public void onRetry() {
                retryLoad();
            }
        });
    }

    protected final void retryLoad() {
        startLoad(true);
    }

    protected void onLoadData() {

    }

    /**
     * Subclasses must call finishLoad when onLoadData completes or fails; until then every later
     * startLoad is ignored. isFirst true shows the full loading state, while false loads silently.
     */
    protected final void startLoad(boolean isFirst) {
        if (!dataLoading) {
            dataLoading = true;
            if (isFirst) {
                networkIndicator.showLoading();
            }
            onLoadData();
        }
    }

    /**
     * recyclerView must be assigned by the subclass before this or addVisibleItemListener is
     * called.
     */
    public void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    public void addVisibleItemListener() {
        // The adapter must already be set and be a BasePixelAdapter, since the listener reads its
        // displayed items.
        BasePixelAdapter adapter = (BasePixelAdapter) recyclerView.getAdapter();
        visibleItemListener = new FindCompletelyVisibleScrollListener(recyclerView) {
            {
                scrollThreshold = 130;
            }

            @Override
            public void onItemCompletelyVisible(View view, int position) {
                // Positions beyond the displayed items list, such as an extra footer row, are
                // skipped.
                if (position >= adapter.getDisplayedItems().size()) {
                    return;
                }
                Object o = adapter.getDisplayedItems().get(position);

                if (o instanceof PixelImage) {
                    PixelImage image = (PixelImage) o;
                    // An image counts only once its initial image has loaded, the fragment is on
                    // screen, and it is not in the me-list.
                    if (!isFragmentVisible() || !image.isLoadedInitImage()
                            || LocalPixelDataManager.getInstance().getMeListIdList().contains(image.getId())) {
                        return;
                    }
                    if (image.isRiddle() && !image.isUnlock() && !PurchaseManager.getInstance().isPurchased()) {
                        return;
                    }
                    // The anonymous listener itself is passed as the last argument, the same
                    // object used on the event path.
                    ImageEventTracker.getInstance().recordImageShown(view, position, image.getEventName(), image.getIdForEvent(), this);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling settles, the listener rechecks which items are fully shown
                // so they can be recorded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyCompletelyVisibleItems();
                }
            }

            @Override
            public boolean isItemCompletelyVisible(int position) {
                // Gating on fragment visibility means an off-screen pager page reports no visible
                // items at all.
                return isFragmentVisible() && super.isItemCompletelyVisible(position);
            }
        };
        recyclerView.addOnScrollListener(visibleItemListener);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Only these three screens recheck visible items when they become visible; other
        // subclasses wait for the next scroll or load event.
        if (visibleItemListener != null && (this instanceof CategoryDetailsFragment || this instanceof BonusDetailsFragment || this instanceof DailyFragment)) {
            visibleItemListener.notifyCompletelyVisibleItems();
        }
    }

    public void finishLoad(boolean success) {
        // A failed load leaves the error view as it is, and a successful one hides it; loading is
        // hidden either way. The null check covers calls after onDestroyView.
        dataLoading = false;
        if (networkIndicator != null) {
            networkIndicator.setLoadingVisible(false);
            if (success) {
                networkIndicator.setErrorVisible(false);
            }
        }
    }

    protected boolean canLoadMore() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageLoadFinishEvent(PixelImageLoadEvent event) {
        // Events for dead fragments, or fragments that never installed the visible-item listener,
        // are ignored.
        if (!FragmentUtils.isAlive(this) || visibleItemListener == null) {
            return;
        }
        PixelImage image = event.pixelImage;
        // Daily images are not counted on CategoryDetailsFragment.
        if (image.isDaily() && this instanceof CategoryDetailsFragment) {
            return;
        }
        if (isFragmentVisible() && visibleItemListener.isItemCompletelyVisible(event.position)
                && !LocalPixelDataManager.getInstance().getMeListIdList().contains(image.getId())) {
            if (!image.isRiddle() || image.isUnlock() || PurchaseManager.getInstance().isPurchased()) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Assumes a LinearLayoutManager; findViewByPosition returns null when that
                // position is not laid out.
                View view = ((LinearLayoutManager) layoutManager).findViewByPosition(event.position);
                ImageEventTracker.getInstance().recordImageShown(view, event.position, image.getEventName(), image.getIdForEvent(), visibleItemListener);
            }
        }
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !dataLoading) {
                if (canLoadMore()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    recyclerView.getAdapter().getItemCount();
                    layoutManager.findLastVisibleItemPosition();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkIndicator != null) {
            // Set to null after release so a late finishLoad skips the indicator.
            networkIndicator.release();
            networkIndicator = null;
        }
    }
}
