/*
 * Shows one list of the user's saved works, either in progress (page type 2) or finished (page
 * type 3), chosen by the "from" argument. The list is built lazily: the first AmountHolder from
 * the parent screen calls setupList, which creates the adapter and grid and loads data through
 * onLocalPixelDataChangedEvent. That method filters single images and packs by completion, sorts
 * them newest first and applies the result on the main thread through handler. Later image and
 * pack events edit the adapter's display list in place instead of reloading, and the in-progress
 * page posts CountHolder events for the parent's tab label.
 */
package app.mywork;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;

import app.gallery.PixelListAdapter;

import app.model.AmountHolder;
import app.model.CountHolder;
import app.model.MeFragmentVisibleEvent;
import app.model.PixelDataHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import com.minovex.sandbox.common.event.ShareCloseEvent;

import app.pixel.recommend.PixelRecommendManager;

import app.support.AppUtils;
import app.support.Dimens;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.MyWorkAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MyWorkListFragment extends VisibleFragment {

    private View rootView;

    private RecyclerView recyclerView;

    private PixelListAdapter adapter;

    /**
     * 2 for in progress, 3 for finished; stays 0 when no arguments were given, which onCreate
     * treats as invalid.
     */
    private int pageType;
    private TextView emptyTipView;
    /**
     * Created in onCreate on the main thread, so lists built by the async data event are applied
     * there.
     */
    private Handler handler;
    /**
     * Each flag limits the count logged from the data event to once per fragment instance;
     * onMeFragmentVisible logs again on every visibility.
     */
    private boolean inProgressStatsSent;
    private boolean finishedStatsSent;

    public static MyWorkListFragment newInstance(int from) {
        MyWorkListFragment fragment = new MyWorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if (getArguments() != null) {
            pageType = getArguments().getInt("from");
        }
        EventBus.getDefault().register(this);

        // A fragment without a valid page type finishes its whole activity rather than showing an
        // empty list.
        if (!isValidPageType() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_work_item, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyTipView = rootView.findViewById(R.id.tip);

        // The empty-state text matches the page; any other type keeps the layout's own text.
        switch (pageType) {
            case 2:
                emptyTipView.setText(R.string.tip_me_in_progress_empty);
                break;

            case 3:
                emptyTipView.setText(R.string.tip_me_finished_empty);
                break;
            default:
                break;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Drops the adapter's fragment reference once the view is destroyed.
            adapter.setFragment(null);
        }
        if (handler != null) {
            // Removes any pending postList so a list built in the background is not applied after
            // the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCloseEvent(ShareCloseEvent event) {
        // Redraws every row after the share screen closes.
        if (ContextUtils.isFragmentActive(this) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLocalPixelDataChangedEvent(PixelDataHolder ui) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        LocalPixelData localPixelData = LocalPixelDataManager.getInstance().getData();

        if (localPixelData == null) {
            return;
        }
        List<ListItem> pixelImageList = new ArrayList<>();
        List<PixelImage> meList = localPixelData.getMeListCopy();
        List<PixelPack> packMeList = LocalPackDataManager.getInstance().getMeListCopy();
        // Single images (any paint type other than pack) go to the in-progress page while not
        // fully filled and to the finished page once full; packs are split by isComplete.
        switch (pageType) {
            case 2:
                for (PixelImage pixelImage : meList) {
                    if (pixelImage.getPaintType() != PixelImage.PAINT_TYPE_PACK && !pixelImage.isFullFill()) {
                        // Images are added through PixelImage.copyFrom, whereas packs are added as
                        // the objects from the pack manager.
                        pixelImageList.add(PixelImage.copyFrom(pixelImage));
                    }
                }
                // 添加未完结 pack
                for (PixelPack pixelPack : packMeList) {
                    if (!pixelPack.isComplete) {
                        pixelImageList.add(pixelPack);
                    }
                }
                // Logs the in-progress total only the first time this list is built.
                if (!inProgressStatsSent) {
                    inProgressStatsSent = true;
                    MyWorkAnalytics.logInProgressCount(pixelImageList.size());
                }
                break;
            case 3:
                for (PixelImage pixelImage : meList) {
                    if (pixelImage.getPaintType() != PixelImage.PAINT_TYPE_PACK && pixelImage.isFullFill()) {
                        pixelImageList.add(PixelImage.copyFrom(pixelImage));
                    }
                }
                // 添加完结 pack
                for (PixelPack pixelPack : packMeList) {
                    if (pixelPack.isComplete) {
                        pixelImageList.add(pixelPack);
                    }
                }
                if (!finishedStatsSent) {
                    finishedStatsSent = true;
                    MyWorkAnalytics.logFinishedCount(pixelImageList.size());
                }
                break;
            default:
                break;
        }

        // Newest first: items with lastModify 100, 300 and 200 end up ordered 300, 200, 100.
        Collections.sort(pixelImageList, MyWorkListFragment::compareByLastModify);

        // Adapter changes belong on the main thread, so the built list is applied there;
        // updateList rechecks that fragment and adapter still exist.
        handler.post(() -> postList(pixelImageList));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder pii) {
        if (adapter == null) {
            return;
        }
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // The edits below change this list directly and then notify the adapter.
        List<ListItem> displayList = (List<ListItem>) adapter.getDisplayList();
        String tag = pii.tag;
        int index;
        // Without a tag the event names a single image, which is matched by id and removed if
        // present.
        if (tag == null) {
            for (index = 0; index < displayList.size(); index++) {
                ListItem listItem = displayList.get(index);
                if (listItem instanceof PixelImage) {
                    PixelImage pixelImage = (PixelImage) listItem;
                    if (pii.image.getId().equals(pixelImage.getId())) {
                        break;
                    }
                }
            }
            if (index < displayList.size()) {
                displayList.remove(index);
            }
        } else {
            // With a tag it names a pack: the finished page removes it, while the in-progress page
            // adds it at the top from the pack manager if it is not already listed.
            if (this.pageType == 3) {
                for (index = 0; index < displayList.size(); index++) {
                    ListItem listItem = displayList.get(index);
                    if (listItem instanceof PixelPack && ((PixelPack) listItem).id.equals(tag)) {
                        break;
                    }
                }
                if (index < displayList.size()) {
                    displayList.remove(index);
                }
            } else {
                for (index = 0; index < displayList.size(); index++) {
                    ListItem listItem = displayList.get(index);
                    if (listItem instanceof PixelPack && ((PixelPack) listItem).id.equals(tag)) {
                        break;
                    }
                }
                if (index == displayList.size()) {
                    PixelPack pixelPack = (PixelPack) LocalPackDataManager.getInstance().getData().get(tag);
                    if (pixelPack != null) {
                        displayList.add(0, pixelPack);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
        emptyTipView.setVisibility(displayList.size() == 0 ? View.VISIBLE : View.GONE);

        // Only the in-progress page reports its new size to the parent's count label.
        if (pageType == 2) {
            EventBus.getDefault().post(new CountHolder(adapter.getItemCount()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder pii) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // Events without an image, and imported or drawn images, never change these lists.
        if (pii.image == null || pii.image.isImport() || pii.image.isDraw()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        String tag = pii.tag;
        int index = 0;
        List<ListItem> displayList = (List<ListItem>) adapter.getDisplayList();
        int pageType = this.pageType;
        // Remembered so the in-progress page posts a CountHolder only when the edit changed the
        // number of items.
        int oldListCount = adapter.getItemCount();
        switch (pageType) {
            case 2:
                // For an image, the matching row is updated and removed, and the event's image
                // goes back on top only if still unfinished, so an image that just became full
                // drops off this page.
                if (tag == null) {
                    for (index = 0; index < displayList.size(); index++) {
                        ListItem listItem = displayList.get(index);
                        if (listItem instanceof PixelImage) {
                            PixelImage pixelImage = (PixelImage) listItem;
                            if (pii.image.getId().equals(pixelImage.getId())) {
                                pixelImage.setFullFill(pii.image.isFullFill());
                                adapter.notifyItemChanged(index);
                                break;
                            }
                        }
                    }
                    if (index < displayList.size()) {
                        displayList.remove(index);
                    }
                    if (!pii.image.isFullFill()) {
                        displayList.add(0, pii.image);
                    }
                } else {
                    // find pack index by id
                    for (index = 0; index < displayList.size(); index++) {
                        ListItem listItem = displayList.get(index);
                        if (listItem instanceof PixelPack && pii.tag.equals(((PixelPack) listItem).id)) {
                            break;
                        }
                    }
                    // A pack is removed and re-added at the top only while the pack manager still
                    // reports it incomplete, so a pack that just finished leaves this page.
                    if (index < displayList.size()) {
                        displayList.remove(index);
                    }
                    PixelPack pixelPack = (PixelPack) LocalPackDataManager.getInstance().getData().get(tag);
                    if (pixelPack != null && !pixelPack.isComplete) {
                        displayList.add(0, pixelPack);
                    }
                }
                int currentListCount = adapter.getItemCount();
                if (currentListCount != oldListCount) {
                    EventBus.getDefault().post(new CountHolder(currentListCount));
                }
                break;
            default:
                // The finished page mirrors this: images and packs come back at the top only once
                // full or complete.
                if (tag == null) {
                    for (index = 0; index < displayList.size(); index++) {
                        ListItem listItem = displayList.get(index);
                        if (listItem instanceof PixelImage) {
                            PixelImage pixelImage = (PixelImage) listItem;
                            if (pii.image.getId().equals(pixelImage.getId())) {
                                pixelImage.setFullFill(pii.image.isFullFill());
                                adapter.notifyItemChanged(index);
                                break;
                            }
                        }
                    }
                    if (index < displayList.size()) {
                        displayList.remove(index);
                    }
                    if (pii.image.isFullFill()) {
                        displayList.add(0, pii.image);
                    }
                } else {
                    // find pack index by id
                    for (index = 0; index < displayList.size(); index++) {
                        ListItem listItem = displayList.get(index);
                        if (listItem instanceof PixelPack && tag.equals(((PixelPack) listItem).id)) {
                            break;
                        }
                    }
                    if (index < displayList.size()) {
                        displayList.remove(index);
                    }
                    PixelPack pixelPack = (PixelPack) LocalPackDataManager.getInstance().getData().get(tag);
                    if (pixelPack != null && pixelPack.isComplete) {
                        displayList.add(0, pixelPack);
                    }
                }
                break;
        }
        // All rows are redrawn after the in-place edits, and the empty tip follows the new size.
        adapter.notifyDataSetChanged();
        emptyTipView.setVisibility(displayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMeFragmentVisible(MeFragmentVisibleEvent c) {
        // Delivered on a background thread each time the parent becomes visible; logs the current
        // count without rebuilding the list.
        if (adapter != null) {
            if (3 == pageType) {
                MyWorkAnalytics.logFinishedCount(adapter.getItemCount());
            } else if (2 == pageType) {
                MyWorkAnalytics.logInProgressCount(adapter.getItemCount());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeTabChangedEvent(AmountHolder a) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // The first page event creates the adapter and loads data, whichever page type it carries.
        if (adapter == null) { // init
            setupList();
        }

        // Only the list whose type matches the event reports its visible items, after the next
        // layout pass.
        if (pageType == a.amount) {
            recyclerView.post(this::refreshItems);
        }
    }

    private boolean isValidPageType() {
        return pageType == 2 || pageType == 3;
    }

    private void postList(List<ListItem> data) {
        updateList(data);
    }

    /**
     * Rechecks state because it runs later on the main thread, when the view may already be gone.
     */
    private void updateList(List<ListItem> pixelImageList) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (adapter == null) {
            return;
        }
        switch (pageType) {
            case 2:
                adapter.setData(pixelImageList);
                // The in-progress page reports its size so the parent's tab label stays current.
                EventBus.getDefault().post(new CountHolder(adapter.getItemCount()));
                break;

            case 3:
                adapter.setData(pixelImageList);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();

        emptyTipView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private static int compareByLastModify(ListItem a, ListItem b) {
        // Negating the comparison gives descending order, so larger lastModify values come first.
        return -Long.compare(a.getLastModify(), b.getLastModify());
    }

    /**
     * Needs recyclerView from onCreateView; an invalid page type throws, though onCreate already
     * finishes the activity for those.
     */
    private void setupList() {
        String source = "";
        switch (pageType) {
            case 2:
                source = "in_progress";
                break;
            case 3:
                source = "me_finished";
                break;
            default:
                throw new RuntimeException("logic err");
        }
        adapter = new PixelListAdapter(source) {
            @Override
            protected void updateLocalRecord(PixelImage pixelImage) {
                PixelRecommendManager.getInstance().loadRecommendationsWith(pixelImage, null);
            }

            @Override
            protected void onFullFillImage(PixelImage pixelImage) {
                PixelRecommendManager.getInstance().clearPending();
            }

            @Override
            protected boolean isGridMode() {
                return false;
            }
        };

        // Phones use two columns and tablets three (see the layout manager below), so pos <= 1 or
        // pos <= 2 picks the first row, which alone gets top spacing; e.g. on a phone position 1
        // gets a top inset and position 2 none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int type = adapter.getItemViewType(pos);

                // Falls back to the application context when the fragment has no context during
                // layout.
                Context context = getContext() == null ? App.application : getContext();
                boolean isTablet = ContextUtils.isTablet(context);

                if (isTablet) { // tablet mode
                    if (type == 9980) {
                        outRect.top = pos <= 2 ? Dimens.paddingDp8 : 0;
                        outRect.bottom = Dimens.paddingDp8;
                    } else if (type == 9981) {
                        outRect.top = pos <= 2 ? Dimens.insetDp8 : 0;
                        outRect.bottom = Dimens.inset5Point25Dp;
                    }
                } else {
                    if (type == 9980) {
                        outRect.top = pos <= 1 ? Dimens.paddingDp8 : 0;
                        outRect.bottom = Dimens.paddingDp8;
                    } else if (type == 9981) {
                        outRect.top = pos <= 1 ? Dimens.insetDp8 : 0;
                        outRect.bottom = Dimens.inset5Point25Dp;
                    }
                }

                // Every item, whatever its view type, gets the same side spacing.
                outRect.left = outRect.right = Dimens.spacing4Dp;
            }
        });

        AppUtils.bindScrollReport(this, recyclerView, adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), !ContextUtils.isTablet(getContext()) ? 2 : 3, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loads the initial data; passing null works because the handler never reads its argument.
        onLocalPixelDataChangedEvent(null);
        adapter.setFragment(this);
    }

    private void refreshItems() {
        // Reports the items currently on screen as shown.
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
    }

}
