/*
 * Shows bonus pixel images from local data in a two-column preview grid and keeps each shown image
 * in step with change and removal events. The adapter, grid layout and decoration are built on the
 * first loadBonusList call, which onVisible posts 300 ms later. The list is read on a background
 * thread and applied on the main thread, with an empty layout when it has no rows. The fragment is
 * registered on EventBus while its view exists; its handlers redraw single cells for changed or
 * removed images and prepend newly received bonus images. A button opens the bonus guide target
 * and logs how it opened.
 */
package com.minovex.sandbox.ui.category;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.event.BonusImageEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.event.PixelImageRemovedEvent;
import com.minovex.sandbox.common.ui.BaseLoadDataFragment;
import com.minovex.sandbox.common.widget.pixel.BasePixelAdapter;
import com.minovex.sandbox.model.common.local.LocalBoundsDataManager;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.activities.BonusGuideDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonusDetailsFragment extends BaseLoadDataFragment {

    /**
     * Parsed from the JSON string in the "pixel_category" argument; stays null when no arguments
     * were set.
     */
    private PixelCategory category;

    private BasePixelAdapter adapter;
    /**
     * Set before the first load and never cleared here, so the grid setup and list read run at
     * most once per fragment instance.
     */
    private boolean loading;
    private ViewGroup rootView;
    private ViewGroup emptyLayout;

    public static BonusDetailsFragment newInstance(Bundle args) {
        BonusDetailsFragment fragment = new BonusDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = JsonUtil.fromJson(bundle.getString("pixel_category"), PixelCategory.class);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so each view must be destroyed before the next one registers.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_bonus_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        rootView.findViewById(R.id.getNowBtn).setOnClickListener(this::onGetNowClicked);
        return rootView;
    }

    private void onGetNowClicked(View view) {
        Intent intent = BonusGuideDialog.buildIntent(getActivity());
        Analytics.logEvent(Analytics.PAGE_BONUS_DETAILS, "get_now",
                intent.getData().toString().startsWith("fb") ? "app" : "browser");
        startActivity(intent);
    }

    /**
     * Creates adapter, so the change and removal handlers guard on a null adapter: events can
     * arrive before the first loadBonusList has run this.
     */
    private void initNetworkIndicator() {
        adapter = new BasePixelAdapter("square_list") {
            @Override
            protected boolean isPreviewMode() {
                return true;
            }
        };
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Cells of type 9980 form a two-column grid: positions 0 and 1 are the first row
                // and get top edge spacing, even positions sit left with a small outer and large
                // inner gap, odd ones the reverse. Example: position 3 gets top 0, left
                // SPACING_LARGE, right SPACING_SMALL; other types get no offsets.
                if (adapter.getItemViewType(position) == 9980) {
                    outRect.top = position <= 1 ? ItemSpacingConfig.SPACING_EDGE : 0;
                    outRect.bottom = ItemSpacingConfig.SPACING_EDGE;
                    outRect.left = position % 2 == 0 ? ItemSpacingConfig.SPACING_SMALL : ItemSpacingConfig.SPACING_LARGE;
                    outRect.right = position % 2 == 0 ? ItemSpacingConfig.SPACING_LARGE : ItemSpacingConfig.SPACING_SMALL;
                }
            }
        });
        GridLayoutManager layoutManager =
                new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A 9980 cell takes one of the two spans; every other row type spans the full
                // width.
                if (adapter.getItemViewType(position) == 9980) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ColoringRestrictionChecker.attach(this, recyclerView, adapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setFragment(this);
        addVisibleItemListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Drops the adapter's reference to this fragment once its view is gone.
            adapter.setFragment((Fragment) null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        App.mainHandler.postDelayed(this::loadBonusList, 300);
        ColoringRestrictionChecker.refresh(recyclerView, adapter);
    }

    private void loadBonusList() {
        if (loading || !FragmentUtils.isFragmentReady(this)) {
            return;
        }
        loading = true;
        initNetworkIndicator();
        // The list is read off the main thread; the redraw and empty-layout toggle are posted back
        // through rootView, since views may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                adapter.setItems(LocalBoundsDataManager.getInstance().getBonusList());
                // this::updateUi refers to the anonymous Thread's own method below, not to the
                // fragment.
                rootView.post(this::updateUi);
            }

            private void updateUi() {
                finishLoad(false);
                // The empty layout shows only when the loaded list has no rows.
                emptyLayout.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {
        if (!FragmentUtils.isFragmentReady(this) || event.pixelImage == null || adapter == null) {
            return;
        }
        List<Object> items = adapter.getDisplayedItems();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof PixelImage) {
                PixelImage image = (PixelImage) item;
                // Matches by exact id, copies both fill and unlock state, and redraws only that
                // cell; the loop stops at the first match.
                if (event.pixelImage.getId().equals(image.getId())) {
                    image.setFullFill(event.pixelImage.isFullFill());
                    image.setUnlock(event.pixelImage.isUnlock());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageRemovedEvent event) {
        if (!FragmentUtils.isFragmentReady(this) || event.pixelImage == null || adapter == null) {
            return;
        }
        List<Object> items = adapter.getDisplayedItems();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof PixelImage) {
                PixelImage image = (PixelImage) item;
                // Unlike the change handler, this matches when the event's id contains the
                // displayed id, so the first image whose id is a substring of it is reset to not
                // fully filled.
                if (event.pixelImage.getId().contains(image.getId())) {
                    image.setFullFill(false);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewBonusImageEvent(BonusImageEvent event) {
        if (!FragmentUtils.isFragmentReady(this) || event.images == null) {
            return;
        }
        // New images are inserted at the start of the adapter's displayed list directly, followed
        // by a full redraw, and the empty layout is hidden whenever an image list arrives.
        adapter.getDisplayedItems().addAll(0, event.images);
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
    }
}
