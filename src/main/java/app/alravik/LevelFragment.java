/*
 * Shows one pack's levels in a grid, with the pack looked up in onCreate by its argument id.
 * onViewCreated builds the grid, its spacing and the LevelAdapter. It then starts the exposure
 * tracker and both daily-reward entries, fills the adapter through refreshPackList and logs
 * analytics on a pool thread. Main-thread EventBus subscribers for image changes, downloads, share
 * close, billing and reward claims rebind rows afterwards. onResume shows the reward entries
 * again, and onDestroyView unregisters and cancels the old entry.
 */
package app.alravik;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;
import app.ui.list.BaseListFragment;
import app.model.BillingSucceededEvent;
import app.model.DailyTaskListHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import app.support.Dimens;
import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import com.minovex.sandbox.common.event.ShareCloseEvent;
import threads.ThreadPools;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.utils.anal.PackScreenAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Shows one pack's levels in a grid. It is registered on EventBus from onViewCreated to
 * onDestroyView, so subscribers run only while the view exists.
 */
public class LevelFragment extends BaseListFragment {


    /**
     * The older daily-reward entry is created in onViewCreated, shown again on each resume and
     * cancelled in onDestroyView.
     */
    private DailyRewardEntryController dailyRewardEntry;
    private LevelAdapter adapter;
    /**
     * Stays null when the "pixel_image" id is missing or not in the pack manager's map.
     */
    private PixelPack pack;
    /**
     * from and fromExtra come from the arguments and are read only in reportAnalytics.
     */
    private String from;
    private String fromExtra;
    /**
     * The newer reward entry is also given the older entry's view. Its visibility is updated at
     * view creation, shortly after resume and on reward claims.
     */
    private app.dailytask.DailyRewardEntryController newDailyRewardEntry;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_pack, container, false);
    }

    /**
     * The bundle should hold "pixel_image" with the pack id, and optionally "from" and
     * "from_extra" for analytics.
     */
    public static LevelFragment newInstance(Bundle bundle) {
        LevelFragment frag = new LevelFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pack id comes from the "pixel_image" argument. A missing or unknown id finishes the
        // host activity, and onViewCreated then stops after wiring the back button.
        Bundle arguments = getArguments();
        String packId = null;
        if (arguments != null) {
            packId = arguments.getString("pixel_image");
            from = arguments.getString("from");
            fromExtra = arguments.getString("from_extra");
        }
        if (packId != null) {
            pack = LocalPackDataManager.getInstance().getData().get(packId);
        }
        if (pack == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (dailyRewardEntry != null) {
            // The entry exists only if onViewCreated got past the null-pack return, hence the
            // check.
            dailyRewardEntry.cancelAll();
        }
    }

    /**
     * Rebinds every row when the changed image belongs to any level on screen; changes to images
     * of other packs are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder holder) {
        if (!ContextUtils.isFragmentActive(this) || holder.image == null) {
            return;
        }
        if (adapter != null) {
            // The cast relies on every display item being a PixelLevelInfo, as setPack
            // supplies. The first match refreshes the whole list and stops the loop.
            final List<? super ListItem> displayList = adapter.getDisplayList();
            for (int i = 0; i < displayList.size(); i++) {
                PixelLevelInfo item = (PixelLevelInfo) displayList.get(i);
                final PixelImage image = item.pixelImage;
                if (holder.image.getId().equals(image.getId())) {
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Same scan as the change event, except that matching uses contains. A removed id holding the
     * level's id as a substring also refreshes; for example "a12" contains "12".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder holder) {
        if (!ContextUtils.isFragmentActive(this) || holder.image == null) {
            return;
        }
        if (adapter != null) {
            final List<? super ListItem> displayList = adapter.getDisplayList();
            for (int i = 0; i < displayList.size(); i++) {
                PixelLevelInfo item = (PixelLevelInfo) displayList.get(i);
                final PixelImage image = item.pixelImage;
                if (holder.image.getId().contains(image.getId())) {
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before the null-pack return, so the unregister in onDestroyView
        // always has a matching register.
        EventBus.getDefault().register(this);
        view.findViewById(R.id.f_back).setOnClickListener(this::onBackClicked);
        if (pack == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(pack.generatedName);
        RecyclerView recyclerView =  view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Top padding goes only on the first row: positions 0-2 with three columns, 0-1
                // with two. Types 9980 and 9981 get different insets; other types get side spacing
                // only.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // The row type comes from the adapter itself, so locked rows (9381) count as
                // "other types" here.
                int viewType = adapter.getItemViewType(childAdapterPosition);

                // tablets show three columns, phones two
                if (ContextUtils.isTablet(getContext())) {
                    if (viewType == 9980) {
                        // For example, on a tablet position 2 ends the first row and gets top
                        // padding, while position 3 starts the second row and gets 0.
                        outRect.top = childAdapterPosition <= 2 ? Dimens.paddingDp8 : 0;
                        outRect.bottom = Dimens.paddingDp8;
                    } else if (viewType == 9981) {
                        outRect.top = childAdapterPosition <= 2 ? Dimens.insetDp8 : 0;
                        outRect.bottom = Dimens.inset5Point25Dp;
                    }
                } else {
                    if (viewType == 9980) {
                        outRect.top = childAdapterPosition <= 1 ? Dimens.paddingDp8 : 0;
                        outRect.bottom = Dimens.paddingDp8;
                    } else if (viewType == 9981) {
                        outRect.top = childAdapterPosition <= 1 ? Dimens.insetDp8 : 0;
                        outRect.bottom = Dimens.inset5Point25Dp;
                    }
                }



                // Side spacing applies to every type.
                outRect.right = outRect.left = Dimens.spacing4Dp;
            }
        });
        // The column count must match the first-row limits in the decoration above: 3 on tablets,
        // 2 on phones.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), ContextUtils.isTablet(getContext()) ? 3 : 2, RecyclerView.VERTICAL, false));
        // The constructor gets "lib_pack" and setSource is then given the pack id; both values go
        // to the base adapter.
        adapter = new LevelAdapter("lib_pack");
        adapter.setSource(pack.id);
        recyclerView.setAdapter(adapter);
        // This is stored in the base class field before initExposureTracker runs.
        this.recyclerView = recyclerView;

        super.initExposureTracker();

        final DailyRewardEntryView dailyRewardEntry1 = view.findViewById(R.id.daily_reward_entry);
        dailyRewardEntry = new DailyRewardEntryController(this, dailyRewardEntry1, false);
        // refresh fills the older entry right away; onResume later calls showEntry on it.
        dailyRewardEntry.refresh();

        // This view is looked up on the base class's contentView, while the older entry's view
        // came from view.
        final NewDailyRewardEntryView viewById = (NewDailyRewardEntryView) contentView.findViewById(R.id.new_daily_reward_entry);
        newDailyRewardEntry = new app.dailytask.DailyRewardEntryController(
                this,
                viewById,
                null,
                dailyRewardEntry1,
                true
        );
        newDailyRewardEntry.updateVisibility(false);

        // Filling runs after the adapter is attached, so the notify inside reaches the
        // RecyclerView.
        refreshPackList();

        reportAnalyticsAsync();



    }


    /**
     * Logs the back click with the pack id, then finishes the host activity.
     */
    private void onBackClicked(View v) {
        PackScreenAnalytics.logClickBack(pack.id);
        getActivity().finish();
    }

    private void reportAnalyticsAsync() {
        // Analytics run on a pool thread rather than during view creation on the main thread.
        ThreadPools.executor.submit(this::reportAnalytics);
    }

    /**
     * Runs on a pool thread, so reading the level list and the local me list does not hold up view
     * creation.
     */
    private void reportAnalytics() {
        String value = null;
        // From "square_list", the extras "lib_new" and "lib_pack" become "lib_New" and "lib_Pack",
        // and any other extra logs null. Any other source is logged as given.
        if (from.equals("square_list")) {
            if (fromExtra.equals("lib_new")) {
                value = "lib_New";
            } else if (fromExtra.equals("lib_pack")) {
                value = "lib_Pack";
            }
        } else {
            value = from;
        }
        PackScreenAnalytics.logShowFrom(value);
        PackScreenAnalytics.logShow(pack.id);

        // For example, three levels (unlocked and full, unlocked and in the me list, locked and
        // neither) give inMe 1, complete 1, unlocked 2.
        int inMe = 0;
        int complete = 0;
        int unlocked = 0;
        // The unlocked count is independent of the others. A level counts as complete when fully
        // filled; otherwise it counts as inMe if it is in the local me list, so complete and inMe
        // never overlap.
        for (PixelLevelInfo info : pack.levelInfoList) {
            if (info.isLevelUnlocked) {
                unlocked ++;
            }
            if (info.pixelImage.isFullFill()) {
                complete ++;
            } else {
                if (LocalPixelDataManager.getInstance().inMeList(info.pixelImage.getId())) {
                    inMe ++;
                }
            }
        }
        PackScreenAnalytics.logCounts(inMe, complete, unlocked);
    }

    private void refreshPackList() {
        if (pack == null) {
            return;
        }
        // The pack must be set before notifying, because view types read from it.
        adapter.setPack(pack);
        adapter.notifyDataSetChanged();
        // The base class's loading state is ended once the data is in place.
        finishLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloaderCompleted(DownloaderCompletedEvent countHolder) {
        if (adapter != null) {
            // The event count is used as the adapter position to rebind.
            adapter.notifyItemChanged(countHolder.getCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCloseEvent(ShareCloseEvent event) {
        if (ContextUtils.isFragmentActive(this)) {
            // rebinds every row while the fragment is active
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Both entries are still null when onViewCreated returned early for a missing pack, so
        // these checks skip them.
        if (dailyRewardEntry != null) {
            dailyRewardEntry.showEntry();
        }
        if (newDailyRewardEntry != null) {
            // Visibility is refreshed 500 ms after resume, and only if the fragment is still
            // resumed by then.
            App.mainHandler.postDelayed(this::refreshNewDailyReward, 500L);
        }
    }

    private void refreshNewDailyReward() {
        if (isResumed() && isResumed()) {
            newDailyRewardEntry.updateVisibility(false);
        }
    }


    /**
     * Visibility is reported to the base class from the resumed state alone.
     */
    @Override
    public boolean isVisibleAndStarted() {
        return isResumed();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder dailyTaskA) {
        // Claiming a reward passes true; resume and view creation pass false.
        if (newDailyRewardEntry != null) {
            newDailyRewardEntry.updateVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent evt) {
        // When active, every row is rebound after a successful purchase.
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
