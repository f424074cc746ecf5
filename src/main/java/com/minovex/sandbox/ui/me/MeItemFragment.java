/*
 * One page of the works tabs, listing locally stored works in a two-column grid. With from = 1 it
 * shows the whole list; otherwise it shows copies of the works not yet fully filled. It listens on
 * EventBus from onCreate to onDestroy and builds its list lazily on the first TabChangedEvent, not
 * in onCreateView. Data-changed, removal and change events update the adapter's list and keep the
 * empty tip in step. The last two patch the displayed list directly and report counts to
 * analytics.
 */
package com.minovex.sandbox.ui.me;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.event.LocalPixelDataChangedEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.event.PixelImageRemovedEvent;
import com.minovex.sandbox.common.event.ShareCloseEvent;
import com.minovex.sandbox.common.event.TabChangedEvent;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.common.widget.pixel.BasePixelAdapter;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeItemFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private BasePixelAdapter adapter;
    private TextView emptyTip;
    private int fromType;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_work_item, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyTip = (TextView) rootView.findViewById(R.id.tip);
        // fromType is read in onCreate, which runs before onCreateView, so the matching empty text
        // is chosen.
        emptyTip.setText(fromType == 1 ? R.string.tip_me_empty : R.string.tip_me_in_progress_empty);
        return rootView;
    }

    /**
     * Creates the adapter and grid, then fills it at once through the data handler, whose event
     * argument is unused. It runs again whenever the current RecyclerView is not showing this
     * adapter, such as after the view is recreated.
     */
    private void setupList() {
        adapter = new BasePixelAdapter(fromType == 1 ? "all" : "in_progress") {
            @Override
            protected boolean isPreviewMode() {
                return false;
            }
        };
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 and 1 form the first row and get top spacing, and every item gets
                // bottom spacing. Even positions are the left column, with edge spacing outside
                // and inner spacing toward the middle. Example: position 3 gets no top spacing,
                // inner spacing on the left and edge spacing on the right.
                int position = parent.getChildAdapterPosition(view);
                // only the first row gets top spacing
                if (position > 1) {
                    outRect.top = 0;
                } else {
                    outRect.top = ItemSpacingConfig.VERTICAL_SPACING;
                }
                outRect.bottom = ItemSpacingConfig.VERTICAL_SPACING;
                if (position % 2 == 0) {
                    outRect.left = ItemSpacingConfig.EDGE_SPACING;
                    outRect.right = ItemSpacingConfig.INNER_SPACING;
                } else {
                    outRect.left = ItemSpacingConfig.INNER_SPACING;
                    outRect.right = ItemSpacingConfig.EDGE_SPACING;
                }
            }
        });
        ColoringRestrictionChecker.registerList(this, recyclerView, adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        onLocalPixelDataChangedEvent(null);
        adapter.setFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromType = getArguments().getInt("from");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Unhooks this fragment from the adapter when the view goes; the cast picks the
            // setFragment overload taking a Fragment.
            adapter.setFragment((Fragment) null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalPixelDataChangedEvent(LocalPixelDataChangedEvent event) {
        if (FragmentUtils.isAlive(this)) {
            LocalPixelData data = LocalPixelDataManager.getInstance().getData();
            if (data != null && adapter != null) {
                if (fromType == 1) {
                    adapter.setItems(data.getMeList());
                } else {
                    List<PixelImage> itemsWithoutDrawings = new ArrayList<>();
                    for (PixelImage image : data.getMeList()) {
                        if (!image.isFullFill()) {
                            itemsWithoutDrawings.add(PixelImage.copyFrom(image));
                        }
                    }
                    adapter.setItems(itemsWithoutDrawings);
                }
                adapter.notifyDataSetChanged();
                emptyTip.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageRemovedEvent event) {
        if (FragmentUtils.isAlive(this) && adapter != null) {
            List displayedList = adapter.getDisplayedItems();
            int removedIndex = 0;
            for (removedIndex = 0; removedIndex < displayedList.size(); removedIndex++) {
                Object obj = displayedList.get(removedIndex);
                if (obj instanceof PixelImage) {
                    PixelImage image = (PixelImage) obj;
                    if (event.pixelImage.getId().contains(image.getId())) {
                        break;
                    }
                }
            }
            if (removedIndex < displayedList.size()) {
                displayedList.remove(removedIndex);
            }
            adapter.notifyDataSetChanged();
            emptyTip.setVisibility(displayedList.size() == 0 ? View.VISIBLE : View.GONE);
            reportCounts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {
        if (FragmentUtils.isAlive(this)) {
            if (event.pixelImage != null && !event.pixelImage.isImport() && !event.pixelImage.isDraw() && adapter != null) {
                List displayedList = adapter.getDisplayedItems();
                int removedIndex = 0;
                for (removedIndex = 0; removedIndex < displayedList.size(); removedIndex++) {
                    Object obj = displayedList.get(removedIndex);
                    if (obj instanceof PixelImage) {
                        PixelImage image = (PixelImage) obj;
                        if (event.pixelImage.getId().equals(image.getId())) {
                            image.setFullFill(event.pixelImage.isFullFill());
                            adapter.notifyItemChanged(removedIndex);
                            break;
                        }
                    }
                }
                if (removedIndex < displayedList.size()) {
                    displayedList.remove(removedIndex);
                }
                if (fromType == 1 || !event.pixelImage.isFullFill()) {
                    displayedList.add(0, event.pixelImage);
                }
                adapter.notifyDataSetChanged();
                emptyTip.setVisibility(displayedList.size() == 0 ? View.VISIBLE : View.GONE);
                reportCounts();
            }
        }
    }


    /**
     * Every displayed item is cast to PixelImage. Example: 5 items with 2 complete send pics_count
     * 5 and finish_count 2, tagged with the page name.
     */
    private void reportCounts() {
        if (adapter == null) {
            return;
        }
        List list = adapter.getDisplayedItems();
        if (list != null) {
            int finishCount = 0;
            for (Object o : list) {
                PixelImage pixelImage = (PixelImage) o;
                if (pixelImage.isFullFill()) {
                    finishCount++;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("pics_count", String.valueOf(list.size()));
            bundle.putString("finish_count", String.valueOf(finishCount));
            bundle.putString("position", fromType == 1 ? "all" : "in_progress");
            Analytics.sendEvent(Analytics.CATEGORY_ME, Analytics.ACTION_ME,
                    "pics_changed", bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCloseEvent(ShareCloseEvent event) {
        // Only the all page refreshes, and only after sharing a GIF, after a 600 ms delay on the
        // root view.
        if (FragmentUtils.isAlive(this) && event.pixelImage != null && event.pixelImage.isGIF() && fromType == 1) {
            rootView.postDelayed(this::refreshAdapter, 600);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeTabChangedEvent(TabChangedEvent event) {
        if (FragmentUtils.isAlive(this)) {
            if (adapter == null || recyclerView.getAdapter() != adapter) {
                setupList();
            }
            if (fromType == event.tab) {
                // Posted, so the attach runs on a later main-thread turn, after this event handler
                // has returned.
                recyclerView.post(this::attachAdapterView);
                Analytics.sendEvent(Analytics.CATEGORY_ME, "page_show", event.tab == 1 ? "all" : "in_progress", null);
            }
        }
    }

    private void attachAdapterView() {
        ColoringRestrictionChecker.attachAdapterView(recyclerView, adapter);
    }

    /**
     * pageIndex becomes the from argument read in onCreate: 1 selects all works, and any other
     * value selects the in-progress list.
     */
    public static MeItemFragment newInstance(int pageIndex) {
        MeItemFragment fragment = new MeItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }
}
