/*
 * Shows one category's pixel images in a grid that is built lazily: onVisible schedules
 * startListOnce, which runs setupList a single time, and setupList ends by calling loadData.
 * loadData fetches the category through DataLoader, overlays the locally stored fill and unlock
 * flags onto the pages, and hands them to the BasePixelAdapter. EventBus events arrive while the
 * view exists and then patch single items, refresh the whole list or trigger a reload. Most
 * handlers return early unless FragmentUtils.isAlive passes, and several also until the adapter
 * exists, because it is only created after the first delayed start.
 */
package com.minovex.sandbox.ui.category;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.event.BannerCountdownFinishEvent;
import com.minovex.sandbox.common.event.BillingSucceedEvent;
import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import com.minovex.sandbox.common.event.CompletedMarkEvent;
import com.minovex.sandbox.common.event.LocalPixelDataChangedEvent;
import com.minovex.sandbox.common.event.MainResumeEvent;
import com.minovex.sandbox.common.event.OfflineCheckedEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.event.PixelImageRemovedEvent;
import com.minovex.sandbox.common.event.ShareCloseEvent;
import com.minovex.sandbox.common.loader.DataLoader;
import com.minovex.sandbox.common.ui.BaseLoadDataFragment;
import com.minovex.sandbox.common.widget.pixel.BasePixelAdapter;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import app.settings.SettingFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the pixel images of one category in a two-column grid.
 */
public class CategoryDetailsFragment extends BaseLoadDataFragment {

    /**
     * Parsed from the "pixel_category" argument in onCreate and filled with pages by DataLoader;
     * it stays null when the fragment was created without arguments.
     */
    private PixelCategory pixelCategory;
    /**
     * Created in setupList, so it is null until the fragment has first become visible and the
     * delayed start has run.
     */
    private BasePixelAdapter pixelAdapter;
    /**
     * The full page list from the last load, kept apart from the adapter's displayed items so that
     * removals are matched against every page.
     */
    private List pixelPages;
    /**
     * Guards setupList so repeated visibility changes don't add more decorations, listeners or
     * adapters.
     */
    private boolean adapterInitialized;

    /**
     * Wall-clock time of the last loadData call; onMainResumeEventt reloads once this falls on an
     * earlier day.
     */
    private long lastRefreshTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The category travels as a JSON string, as newInstance expects.
            String cat = getArguments().getString("pixel_category");
            pixelCategory = JsonUtil.fromJson(cat, PixelCategory.class);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Registered per view and unregistered in onDestroyView, so events only arrive while a
        // view exists.
        EventBus.getDefault().register(this);

        ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_category_list, container, false);
        recyclerView = root.findViewById(R.id.recyclerView);

        return root;
    }


    /**
     * Builds the grid with its spacing and span rules, attaches restriction handling and scroll
     * listeners, then starts the first load; startListOnce makes sure this runs only once.
     */
    private void setupList() {
        pixelAdapter = new BasePixelAdapter("square_list") {
            @Override
            protected boolean isPreviewMode() {
                return true;
            }
        };

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);

                // Only cells of view type 9980 get spacing; rows of other types keep zero offsets.
                if (pixelAdapter.getItemViewType(itemPosition) == 9980) {
                    // Positions 0 and 1 form the first row of the two-column grid, so only they
                    // get top spacing.
                    outRect.top = itemPosition <= 1 ? ItemSpacingConfig.VERTICAL_SPACING : 0;
                    outRect.bottom = ItemSpacingConfig.VERTICAL_SPACING;

                    // Position parity picks the column: position 3 gives itemInLine 1, so left is
                    // HORIZONTAL_SPACING_END and right HORIZONTAL_SPACING_START, the mirror of a
                    // left cell.
                    int itemInLine = itemPosition % 2;
                    outRect.left = itemInLine == 0 ? ItemSpacingConfig.HORIZONTAL_SPACING_START : ItemSpacingConfig.HORIZONTAL_SPACING_END;
                    outRect.right = itemInLine == 0 ? ItemSpacingConfig.HORIZONTAL_SPACING_END : ItemSpacingConfig.HORIZONTAL_SPACING_START;
                }

            }
        });

        final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 9980 cells take one of the two spans; any other type fills the whole row.
                if (pixelAdapter.getItemViewType(position) == 9980) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pixelAdapter);
        addLoadMoreListener();
        addVisibleItemListener();

        ColoringRestrictionChecker.attachRestriction(this, recyclerView, pixelAdapter);

        // Change animations are off so the notifyItemChanged calls from event handlers redraw an
        // item in place instead of cross-fading it.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);


        // The adapter holds this fragment until onDestroyView clears the reference.
        pixelAdapter.setFragment(this);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pixelAdapter != null) {
            pixelAdapter.setFragment(null);
        }

        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        // Set before the request starts, so the day check compares against when loading began.
        lastRefreshTime = System.currentTimeMillis();

        DataLoader.getInstance().load(pixelCategory, true, new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(Object data) {
                // The load can finish after the fragment is gone, when its views may no longer be
                // usable.
                if (!FragmentUtils.isAlive(CategoryDetailsFragment.this))
                    return;

                // Test images are merged into the category before its pages are read, so they show
                // up in the list.
                pixelCategory.mergeTestImageToImageList();

                pixelPages = pixelCategory.getPixelPages();

                // Wraps the current local data in an event so the same applyPixelStates used by
                // the event handler marks filled and unlocked pages.
                LocalPixelDataChangedEvent event = new LocalPixelDataChangedEvent(LocalPixelDataManager.getInstance().getData());

                applyPixelStates(event, pixelPages);


                pixelAdapter.setItems(pixelPages);
                pixelAdapter.notifyDataSetChanged();
                finishLoad(false);

                // Posted so the restriction update runs after the RecyclerView has laid out the
                // new items.
                recyclerView.post(this::refreshRestriction);
            }

            private void refreshRestriction() {
                ColoringRestrictionChecker.updateRestriction(recyclerView, pixelAdapter);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerCountDwonFinish(BannerCountdownFinishEvent event) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Only categories flagged as new reload when a banner countdown ends.
        if (pixelCategory != null && pixelCategory.isNew()) {
            onLoadData();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // The list is built 300 ms after becoming visible, not in createContentView; later calls
        // find adapterInitialized set and do nothing.
        App.handler.postDelayed(this::startListOnce, 300L);
        ColoringRestrictionChecker.updateRestriction(recyclerView, pixelAdapter);
    }

    private void startListOnce() {
        if (!adapterInitialized && FragmentUtils.isAlive(this)) {
            adapterInitialized = true;
            setupList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalPixelDataChangedEvent(LocalPixelDataChangedEvent event) {
        if (!FragmentUtils.isAlive(this) || pixelAdapter == null) {
            return;
        }

        // Works on the adapter's displayed items; flags are only ever set to true here, so a page
        // already marked stays marked.
        applyPixelStates(event, pixelAdapter.getDisplayedItems());
        pixelAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineCheckedServerEvent(OfflineCheckedEvent event) {
        if (!FragmentUtils.isAlive(this) || pixelAdapter == null) {
            return;
        }

        // New categories reload after the offline check; others keep their loaded pages.
        if (pixelCategory.isNew()) {
            onLoadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideCompletedEvent(CompletedMarkEvent event) {
        if (!FragmentUtils.isAlive(this) || pixelAdapter == null) {
            return;
        }

        // The filter receives the inverse of the hide-completed setting.
        pixelAdapter.applyFinishedFilter(!SettingFragment.isHideCompletedEnabled());
    }

    /**
     * Marks pages whose ids appear in the local fill or unlock lists; entries that are not
     * PixelImage are skipped, and a null data payload leaves every page as it is.
     */
    private void applyPixelStates(LocalPixelDataChangedEvent event, List pixelImages) {
        if (event.data == null)
            return;

        for (int i = 0; i < pixelImages.size(); i++) {
            Object obj = pixelImages.get(i);
            if (!(obj instanceof PixelImage)) {
                continue;
            }

            PixelImage pi = (PixelImage) obj;
            if (event.data.getFullFillIdList().contains(pi.getId())) {
                pi.setFullFill(true);
            }

            if (event.data.getUnlockIdList().contains(pi.getId())) {
                pi.setUnlock(true);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {
        if (!FragmentUtils.isAlive(this) || event.pixelImage == null || pixelAdapter == null) {
            return;
        }

        // When this test flag is on, a changed image also loses its new label.
        boolean hideNew = BitColorABTestManager.getInstance().getBoolean("new_label_disappeaer");
        List items = pixelAdapter.getDisplayedItems();

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }

            PixelImage pixelImage = (PixelImage) item;
            // Only the first displayed entry with the same id is updated and redrawn with
            // notifyItemChanged.
            if (event.pixelImage.getId().equals(pixelImage.getId())) {
                pixelImage.setFullFill(event.pixelImage.isFullFill());
                pixelImage.setUnlock(event.pixelImage.isUnlock());
                if (hideNew) {
                    pixelImage.setNew(false);
                }
                pixelAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCloseEvent(ShareCloseEvent event) {
        if (!FragmentUtils.isAlive(this) || event.pixelImage == null) {
            return;
        }
        if (event.pixelImage.isGIF()) {
            // Closing a GIF share refreshes the whole list 600 ms later, posted on the content
            // view.
            contentView.postDelayed(this::refreshAdapter, 600);
        }
    }

    private void refreshAdapter() {
        if (pixelAdapter != null) {
            pixelAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        pixelAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainResumeEventt(MainResumeEvent event) {
        // Requires adapterInitialized because loadData writes into the adapter that setupList
        // creates.
        if (!FragmentUtils.isAlive(this) || !adapterInitialized) {
            return;
        }

        // Reloads only when the last load was on an earlier day, e.g. a list loaded yesterday
        // evening and resumed this morning.
        if (!DateUtils.isToday(lastRefreshTime)) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageRemovedEvent event){
        if (!FragmentUtils.isAlive(this) || event.pixelImage == null || pixelAdapter == null) {
            return;
        }

        // Searches the full page list, not only the displayed items.
        List items = pixelPages;

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }

            PixelImage pixelImage = (PixelImage) item;
            // Matches when the event image's id contains this page's id; each match clears the
            // filled flag and resets the adapter's items from pixelPages.
            if (event.pixelImage.getId().contains(pixelImage.getId())) {
                pixelImage.setFullFill(false);
                pixelAdapter.setItems(pixelPages);
                pixelAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloaderCompleted(DownloaderCompletedEvent event) {
        if (pixelAdapter != null) {
            // The event carries the adapter position to redraw.
            pixelAdapter.notifyItemChanged(event.getPosition());
        }
    }

    public PixelCategory getPixelCategory() {
        return pixelCategory;
    }

    /**
     * The arguments should hold the category JSON under "pixel_category", which onCreate reads.
     */
    public static CategoryDetailsFragment newInstance(Bundle args) {
        CategoryDetailsFragment fragment = new CategoryDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
