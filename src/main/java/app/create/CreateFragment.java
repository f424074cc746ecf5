/*
 * Shows the list of imported pictures below two fixed header tiles, and controls the photo-import
 * flow through camera and storage permissions and an import allowance stored in preferences.
 * onCreate registers with EventBus and onDestroy unregisters; between them, onCreateView inflates
 * the layout and runs setupToolbar then setupRecycler, which loads the list and builds both
 * daily-reward controllers. A click on the import tile comes back here as a MakePhotoEvent, goes
 * through requestCameraPermission, and reaches startImport, which either opens the import screen
 * or offers a reward ad. The "key_import_count" preference is shared state: startImport and
 * onUserVisible read it, onImportRewarded raises it and onImportDoneEvent lowers it.
 */
package app.create;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PurchaseManager2;
import app.dailytask.DailyRewardEntryController;
import app.draw.PermissionDialog;
import app.model.BillingSucceededEvent;
import app.model.DailyTaskListHolder;
import com.minovex.sandbox.common.event.ImportDoneEvent;
import com.minovex.sandbox.common.event.MakePhotoEvent;
import app.model.PixelDataHolder;
import app.model.PixelImageHolder;
import app.support.AppUtils;
import app.support.Dimens;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.permission.StoragePermissionHelper;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardTopView;
import com.minovex.sandbox.utils.anal.CreateAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rewarddialog.UnlockDialog;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import java.util.List;

public class CreateFragment extends VisibleFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private CreateListAdapter adapter;
    /**
     * Controller from the ui.dailyreward package; it drives only the DailyRewardEntryView and is
     * cancelled in onDestroyView.
     */
    private com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController dailyRewardController;
    /**
     * Controller from the app.dailytask package; it drives the new entry view and the top view,
     * and its visibility is refreshed on resume and on claim events.
     */
    private DailyRewardEntryController newDailyRewardController;
    private boolean wasStopped;
    /**
     * Ad session id, renewed each time the fragment becomes user-visible; it is passed to the
     * reward dialog and to the ad logs.
     */
    private String adId;
    /**
     * Every permission request here uses this code, whether it asks for camera, storage or both,
     * so each outcome goes through the same result branch.
     */
    private final int cameraRequestCode = 100;

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is cancelled, is ignored.
        if (requestCode == cameraRequestCode && grantResults.length >= 1) {
            // Both permissions are checked again instead of reading grantResults, because a
            // request may have covered only one of them while the other was already held.
            boolean cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean storagePermission = StoragePermissionHelper.Companion.hasStoragePermission(getContext());
            if (cameraPermission && storagePermission) {
                startImport();
            } else {
                // The first denial is only recorded and shows nothing; every later denial shows
                // PermissionDialog.
                if (PreferenceUtils.getBoolean("is_first_denied_permission", true)) {
                    PreferenceUtils.putBoolean("is_first_denied_permission", false);
                } else {
                    new PermissionDialog(getContext()).show();
                }
            }
        }
    }

    /**
     * Asks only for the permissions that are still missing, and goes straight to startImport when
     * both are already held.
     */
    private void requestCameraPermission() {
        boolean cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermission = StoragePermissionHelper.Companion.hasStoragePermission(getContext());

        if (cameraPermission && storagePermission) {
            startImport();
        } else if (storagePermission) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        } else if (cameraPermission) {
            requestPermissions(new String[]{StoragePermissionHelper.Companion.getStoragePermission()}, cameraRequestCode);
        } else {
            requestPermissions(new String[]{StoragePermissionHelper.Companion.getStoragePermission(), Manifest.permission.CAMERA}, cameraRequestCode);
        }
    }

    private void startImport() {
        // The allowance falls back to 2 when it is unset. It is not decremented here;
        // onImportDoneEvent decrements it after an import finishes.
        int count = PreferenceUtils.getInt("key_import_count", 2);
        if (PurchaseManager2.getInstance().isVip() || count > 0) {
            CreateAnalytics.clickImport(count);
            SecondLevelActivity.startImport(getContext());
            return;
        }
        // With no allowance left, a reward ad or dialog is offered, and onImportRewarded runs only
        // on reward. The return value records whether an ad was ready, and that result is logged.
        boolean adReady = UnlockDialog.showRewardOrDialog(getActivity(), "import", "import_0", adId, null, () -> onImportRewarded());
        Bundle bundle = AdManager.createBundle("clk_import", adReady ? "ad_ready" : "ad_not_ready");
        AdManager.logAdShow("scr_create", bundle, adId, "rewardVideo", "reward", "import");
    }

    private void setupRecycler() {
        adapter = new CreateListAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Positions include the two header tiles the adapter puts at index 0 and 1.
                int position = parent.getChildAdapterPosition(view);

                boolean isTablet = ContextUtils.isTablet(getContext());
                // Only the first row gets top padding. On a phone that is positions 0 and 1
                // (position <= 1); on a tablet the test is position <= 2, which covers positions
                // 0, 1 and 2.
                outRect.top = (position <= (isTablet ? 2 : 1)) ? Dimens.paddingDp8 : 0;
                outRect.bottom = Dimens.paddingDp8;
                if (isTablet) {
                    // position % 3 == 0 is the left column, which gets 8dp outside and 4dp inside.
                    // For example, tablet position 4 gives 4 % 3 = 1, so it gets left 4dp and
                    // right 8dp.
                    outRect.left = (position % 3 == 0) ? Dimens.spacing8Dp : Dimens.spacing4Dp;
                    outRect.right = (position % 3 == 0) ? Dimens.spacing4Dp : Dimens.spacing8Dp;
                } else {
                    // 两列
                    outRect.left = (position % 2 == 0) ? Dimens.spacing8Dp : Dimens.spacing4Dp;
                    outRect.right = (position % 2 == 0) ? Dimens.spacing4Dp : Dimens.spacing8Dp;
                }
            }
        });
        // The span count must match the modulus used in the decoration above; otherwise the edge
        // spacing lands on the wrong columns.
        int spanCount = ContextUtils.isTablet(getContext()) ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        AppUtils.bindScrollReport(this, recyclerView, adapter);
        adapter.setFragment(this);
        // Calls the event handler directly to load the first import list; the handler ignores its
        // argument, so passing null is fine.
        PixelDataHolder holder = null;
        onLocalPixelDataChangedEvent(holder);

        DailyRewardEntryView dailyRewardEntryView = rootView.findViewById(R.id.daily_reward_entry);
        NewDailyRewardEntryView newDailyRewardEntryView = rootView.findViewById(R.id.new_daily_reward_entry);
        NewDailyRewardTopView dailyRewardTopView = rootView.findViewById(R.id.top_view);
        // The new controller also receives the older entry view, and it starts with
        // updateVisibility(false).
        newDailyRewardController = new DailyRewardEntryController(this, newDailyRewardEntryView, dailyRewardTopView, dailyRewardEntryView, true);
        newDailyRewardController.updateVisibility(false);
        dailyRewardController = new com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController(this, dailyRewardEntryView, false);
        dailyRewardController.refresh();
    }

    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.activity_toolbar);
        toolbar.setTitle("");
    }

    /**
     * Adds two imports to the current value (an unset value is read as 2, giving 4). The data-set
     * refresh makes the import tile rebind and re-read the count.
     */
    private void onImportRewarded() {
        PreferenceUtils.putInt("key_import_count", PreferenceUtils.getInt("key_import_count", 2) + 2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs 500ms after onResume; the isResumed check skips it if the fragment has paused in the
     * meantime.
     */
    private void refreshNewDailyReward() {
        if (isResumed()) {
            newDailyRewardController.updateVisibility(false);
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        CreateAnalytics.show();
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);

        adId = AdManager.getAdSessionId();
        // Records a reward-show opportunity only when the allowance is exactly 0 (an unset value
        // is read as 1 here).
        if (PreferenceUtils.getInt("key_import_count", 1) == 0) {
            AdManager.trackRewardShow(adId, "rewardVideo", "import");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent event) {
        // Rebinds everything after a purchase, so the import tile hides its count view for VIP
        // users.
        if (ContextUtils.isFragmentActive(this)) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while no view
        // exists; the handlers that touch views first check isFragmentActive or a null field.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        rootView = layoutInflater.inflate(R.layout.fragment_create, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        setupToolbar();
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels the legacy controller's pending work and detaches the fragment from the adapter. The
     * adapter field itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dailyRewardController != null) {
            dailyRewardController.cancelAll();
        }
        if(adapter != null){
            adapter.setFragment(null);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportDoneEvent(ImportDoneEvent ignored) {
        if (ContextUtils.isFragmentActive(this)) {
            // Decrements even for VIP users, and there is no floor: a count of 0 becomes -1.
            // startImport treats any value <= 0 the same way.
            PreferenceUtils.putInt("key_import_count",
                    PreferenceUtils.getInt("key_import_count", 1) - 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the whole import list from LocalPixelDataManager; the adapter's setData adds the
     * header tiles again. When the data is null, the current list is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalPixelDataChangedEvent(PixelDataHolder ignored) {
        if (ContextUtils.isFragmentActive(this)) {
            LocalPixelData data = LocalPixelDataManager.getInstance().getData();
            if (data != null) {
                adapter.setData(data.getImportList());
                adapter.notifyDataSetChanged();
            }
            // Posted so that reporting of on-screen items runs after the RecyclerView has laid out
            // the new data.
            recyclerView.post(this::refreshImportList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder task) {
        // Only a null check guards this handler, so it can run while the fragment is inactive, as
        // long as setupRecycler has run.
        if (newDailyRewardController != null) {
            newDailyRewardController.updateVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder holder) {
        if (ContextUtils.isFragmentActive(this)) {
            PixelImage image = holder.image;
            // Only imported or drawn pictures are merged into this list; other image changes are
            // ignored.
            if (image != null && (image.isImport() || holder.image.isDraw())) {
                // The cast lets this code change the adapter's own display list in place.
                List<Object> list = (List<Object>) adapter.getDisplayList();
                int i = 0;

                for (; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof PixelImage) {
                        PixelImage image1 = (PixelImage) item;
                        // Items are matched by id; for a match, the full-fill flag is copied onto
                        // the existing item.
                        if (holder.image.getId().equals(image1.getId())) {
                            image1.setFullFill(holder.image.isFullFill());
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }

                // When no match is found, i equals the size and nothing is removed, so the image
                // is simply added.
                if (i < list.size()) {
                    list.remove(i);
                }
                // Moves or adds the changed picture right after the two header tiles. This needs
                // at least two items in the list, which setData's headers provide.
                list.add(2, holder.image); // 2 是跳过create header的第一行item
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both controllers are refreshed only when the fragment is visible and started; the new
        // controller waits 500ms.
        if (isVisibleAndStarted() && dailyRewardController != null) {
            dailyRewardController.showEntry();
        }
        if (isVisibleAndStarted() && newDailyRewardController != null) {
            App.mainHandler.postDelayed(this::refreshNewDailyReward, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wasStopped){
            getUserVisibleHint();
        }
        wasStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    private void refreshImportList() {
        AppUtils.reportVisiblePixelShows(recyclerView, adapter);
    }

    public static CreateFragment newInstance() {
        return new CreateFragment();
    }


    /**
     * Receives the event that the adapter's import tile posts on click. It has no isFragmentActive
     * guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMakePhotoClickedEvent(MakePhotoEvent event) {
        requestCameraPermission();
    }
}
