/*
 * Shows bonus images in a two-column grid and keeps the grid in step with image events.
 * createContentView inflates the layout and registers with EventBus. The first time the fragment
 * becomes visible, a delayed loadBonusImages builds the adapter and grid, reads the bonus list on
 * a background thread and posts the result back to the view. The display list starts with a
 * BonusPlaceholderItem, so the event handlers skip non-image rows and insert new images right
 * after it. onDestroyView detaches the adapter and unregisters from EventBus.
 */
package app.bonus2;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus.FacebookDialog;
import app.gallery.PixelListAdapter;
import app.model.PixelImageHolder;
import app.model.PixelImageListHolder;
import app.model.PixelImageTagHolder;
import app.support.AppUtils;
import app.support.Dimens;
import app.ui.list.BaseListFragment;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalBoundsDataManager;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.LibraryScreenAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class BonusListFragment extends BaseListFragment {
    private PixelCategory category;
    /**
     * Null until the first loadBonusImages runs setupList, so every event handler checks it before
     * touching the list.
     */
    private PixelListAdapter adapter;
    /**
     * Root of the inflated layout, and also the view the loading thread posts its result through.
     */
    private ViewGroup container;
    private ViewGroup emptyLayout;

    /**
     * Set before loading starts, so only the first accepted call of loadBonusImages builds the
     * list and starts a thread, however often the fragment becomes visible.
     */
    private boolean loaded;

    /**
     * Uses recyclerView, so it must run after createContentView has assigned it; loadBonusImages
     * is its only caller.
     */
    private void setupList() {
        adapter = new PixelListAdapter("square_list") {
            @Override
            protected boolean isGridMode() {
                return true;
            }
        };
        // Only rows of view type 9980 or 11000 get offsets here; other rows keep zero offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = adapter.getItemViewType(position);
                if (type == 9980 || type == 11000) {
                    // Positions 0 and 1 get top padding, even positions get the wider spacing on
                    // the left and odd ones on the right; for position 3 that gives top 0, left
                    // spacing4Dp and right spacing8Dp.
                    outRect.top = position <= 1 ? Dimens.paddingDp8 : 0;
                    outRect.bottom = Dimens.paddingDp8;
                    outRect.left = position % 2 == 0 ? Dimens.spacing8Dp : Dimens.spacing4Dp;
                    outRect.right = position % 2 == 0 ? Dimens.spacing4Dp : Dimens.spacing8Dp;
                }
            }
        });
        final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2, RecyclerView.VERTICAL, false);
        // Types 9980 and 11000 take one of the two spans, so two of them share a row, while every
        // other type fills the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == 9980 || type == 11000)
                    return 1;
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        AppUtils.bindScrollReport(this, recyclerView, adapter);

        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setFragment(this);

        initExposureTracker();
    }

    /**
     * Logs the click under "getnow", then opens the page through the dialog helper with the
     * current activity.
     */
    private void onGetNowClicked(View v) {
        LibraryScreenAnalytics.logClickBonus("getnow");
        FacebookDialog.openFacebookPage(getActivity());
    }

    /**
     * 加载免费图
     */
    private void loadBonusImages() {
        // Returns without marking loaded when the fragment is inactive, so a later visibility
        // callback can still try again.
        if (loaded || !ContextUtils.isFragmentActive(this)) {
            return;
        }
        loaded = true;
        setupList();
        new Thread() {
            @Override
            public void run() {
                final List<ListItem> list = new ArrayList<>();
                // Runs off the main thread; a null or empty result still yields a list holding
                // only the placeholder.
                final List<PixelImage> images = LocalBoundsDataManager.getInstance().getBonusList();

                list.add(new BonusPlaceholderItem());
                if (images != null && !images.isEmpty()) {
                    list.addAll(images);
                }

                // The data swap, loading finish and the redraw are posted to the view's thread.
                container.post(() -> {
                    adapter.setData(list);
                    finishAndNotify();
                });
            }

            private void finishAndNotify() {
                finishLoading(false);
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    public static BonusListFragment newInstance(Bundle arguments) {
        final BonusListFragment fragment = new BonusListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // The load runs on the main handler after 300 ms; each later visibility queues it again,
        // but the loaded flag turns those calls into no-ops.
        App.mainHandler.postDelayed(this::loadBonusImages, 300);
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Parses the category from the JSON string stored under "pixel_category"; without
            // arguments it stays null.
            category = JsonUtils.fromJson(getArguments().getString("pixel_category"), PixelCategory.class);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is null if the view is destroyed before the first load.
        if (adapter != null)
            adapter.setFragment(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder holder) {
        // Ignores events while the fragment is inactive or before the adapter exists.
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (holder.image == null || adapter == null) {
            return;
        }
        final List<? super ListItem> list = adapter.getDisplayList();
        // Only the first PixelImage with an equal id is updated: its fullFill and unlock flags are
        // copied and just that row is redrawn.
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }
            PixelImage image = (PixelImage) item;
            if (holder.image.getId().equals(image.getId())) {
                image.setFullFill(holder.image.isFullFill());
                image.setUnlock(holder.image.isUnlock());
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder holder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (holder.image == null || adapter == null) {
            return;
        }
        final List<? super ListItem> list = adapter.getDisplayList();
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }
            PixelImage image = (PixelImage) item;
            // Matches by substring, taking the first image whose id occurs inside the event's id;
            // an event id "ab12" would hit an image "ab12" or one with id "b1", whichever comes
            // first, and only its fullFill flag is cleared.
            if (holder.image.getId().contains(image.getId())) {
                image.setFullFill(false);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 接收到新的免费涂色图
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewBonusImageEvent(PixelImageListHolder holder) {
        // Events that arrive before the first load are dropped, not queued.
        if (!ContextUtils.isFragmentActive(this) || holder.images == null || adapter == null) {
            return;
        }
        // With at least one row, new images go at index 1, after the placeholder and ahead of
        // older images. Otherwise a placeholder is appended, followed by the images.
        if (adapter.getDisplayList().size() >= 1) {
            adapter.getDisplayList().addAll(1, holder.images);
        } else {
            adapter.getDisplayList().add(new BonusPlaceholderItem());
            adapter.getDisplayList().addAll(holder.images);
        }
        // Insertions shift every later position, so the whole list is redrawn, and the empty
        // layout is hidden because images are now present.
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // Registration happens each time a view is created and is balanced by the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);

        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_bonus_list, parent, false);
        // recyclerView is a base-class field and must be set here before setupList uses it.
        recyclerView = container.findViewById(R.id.recyclerView);
        emptyLayout = container.findViewById(R.id.emptyLayout);
        container.findViewById(R.id.getNowBtn).setOnClickListener(this::onGetNowClicked);
        return container;
    }
}
