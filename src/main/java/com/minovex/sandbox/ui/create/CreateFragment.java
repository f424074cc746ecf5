/*
 * Hosts the create tab, a two-column grid of the user's imported and drawn images placed behind
 * the import and draw tiles from CreateAdapter. The list is filled from LocalPixelDataManager and
 * refreshed by EventBus events, registered from onCreate to onDestroy. A tap on the import tile
 * arrives here as a MakePhotoEvent, which checks storage and camera permissions and then the
 * import count kept in PrefsUtil under "key_import_count" before opening SecondLevelActivity. Each
 * finished import lowers that count, and users without a purchase who reach zero get a dialog that
 * can add two more.
 */
package com.minovex.sandbox.ui.create;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.core.analytics.Analytics;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.event.BillingSucceedEvent;
import com.minovex.sandbox.common.event.ImportDoneEvent;
import com.minovex.sandbox.common.event.LocalPixelDataChangedEvent;
import com.minovex.sandbox.common.event.MakePhotoEvent;
import com.minovex.sandbox.common.event.PixelImageChangedEvent;
import com.minovex.sandbox.common.manager.PurchaseManager;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.common.widget.DialogHelper;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;

    private CreateAdapter adapter;

    /**
     * Identifies this fragment's permission request in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 100;
    /**
     * Set in onStop so onStart can tell a return to the foreground from a first start.
     */
    private boolean isPaused;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        setupToolbar();
        setupRecyclerView();

        return rootView;
    }

    private void setupRecyclerView() {
        adapter = new CreateAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);

                // Every cell here gets spacing, the two tiles included; positions 0 and 1 form the
                // first row.
                outRect.top = itemPosition <= 1 ? ItemSpacingConfig.VERTICAL_SPACING : 0;
                outRect.bottom = ItemSpacingConfig.VERTICAL_SPACING;

                // Position parity picks the column: even entries sit on the left, odd ones on the
                // right.
                int itemInLine = itemPosition % 2;
                outRect.left = itemInLine == 0 ? ItemSpacingConfig.HORIZONTAL_SPACING_START : ItemSpacingConfig.HORIZONTAL_SPACING_END;
                outRect.right = itemInLine == 0 ? ItemSpacingConfig.HORIZONTAL_SPACING_END : ItemSpacingConfig.HORIZONTAL_SPACING_START;
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        ColoringRestrictionChecker.attachRestriction(this, recyclerView, adapter);

        adapter.setFragment(this);
        // Fills the list at once; the handler never reads its event and takes the data from
        // LocalPixelDataManager, so null is passed.
        onLocalPixelDataChangedEvent(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.setFragment(null);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.activity_toolbar);
        toolbar.setTitle(R.string.main_tab_create);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not per view, so handlers check
        // FragmentUtils.isAlive before touching the list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalPixelDataChangedEvent(LocalPixelDataChangedEvent event) {
        if (!FragmentUtils.isAlive(this))
            return;

        LocalPixelData data = LocalPixelDataManager.getInstance().getData();

        if (data != null) {
            // setItems replaces the list and puts the two tiles back in front of the import list.
            adapter.setItems(data.getImportList());
            adapter.notifyDataSetChanged();
        }

        // Posted so the restriction update sees the laid-out children.
        recyclerView.post(this::refreshList);
    }

    private void refreshList() {
        ColoringRestrictionChecker.updateRestriction(recyclerView, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        if (!FragmentUtils.isAlive(this))
            return;

        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageChangedEvent event) {

        if (!FragmentUtils.isAlive(this))
            return;

        if (event.pixelImage == null) {
            return;
        }

        PixelImage pixelImage = event.pixelImage;

        // Only imported or drawn images belong in this list; others are ignored.
        if (!pixelImage.isImport() && !pixelImage.isDraw()) {
            return;
        }
        List items = adapter.getDisplayedItems();

        int i;
        // After the loop, i equals items.size() when no entry matched.
        for (i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }

            PixelImage pi = (PixelImage) item;
            if (pixelImage.getId().equals(pi.getId())) {
                pi.setFullFill(pixelImage.isFullFill());
                adapter.notifyItemChanged(i);
                break;
            }
        }

        if (i < items.size()) {
            items.remove(i);
        }

        // Moves the changed image, or adds a new one, to index 2, right after the import and draw
        // tiles; an image found at index 5 is removed and reinserted at 2, pushing the entries
        // from 2 to 4 down one place.
        items.add(2, pixelImage);

        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportDoneEvent(ImportDoneEvent event) {
        if (!FragmentUtils.isAlive(this))
            return;

        int count = PrefsUtil.getInt("key_import_count", 1);
        // Each finished import uses one credit; with no stored value the count starts from 1 here.
        PrefsUtil.putInt("key_import_count", count - 1);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMakePhotoClickedEvent(MakePhotoEvent event) {
        this.checkPermissionsThenOpen();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Analytics.logEvent(Analytics.CATEGORY, Analytics.ACTION, "show");

        ColoringRestrictionChecker.updateRestriction(recyclerView, adapter);
    }

    public static CreateFragment newInstance() {
        return new CreateFragment();
    }

    /*****************************************************************************************************
     ******************
     *  import image
     ******************
     *****************************************************************************************************/

    private void checkPermissionsThenOpen() {
        // Runtime permissions exist from Android 6.0 (M); on older versions they are granted at
        // install and the screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);
            } else {
                openSecondLevel();
            }
        } else {
            openSecondLevel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode && grantResults.length >= 1) {
            // Counts denials among the first two results; the screen opens only when both storage
            // and camera were granted.
            int check = 0;

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                check++;
            }

            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                check++;
            }

            if (check == 0) {
                openSecondLevel();
            }
        }
    }

    private void openSecondLevel() {
        // Purchasers always pass; others need a count above zero, and a missing value reads as 2
        // here.
        int count = PrefsUtil.getInt("key_import_count", 2);
        if (!PurchaseManager.getInstance().isPurchased() && count <= 0) {
            // The dialog's callback grants more credits instead of opening the screen.
            DialogHelper.showDialog(getActivity(), "import_0", null, () -> grantImportCredits());
        } else {
            SecondLevelActivity.start(getContext());
        }
    }

    private void grantImportCredits() {
        // Adds two credits, so 0 becomes 2, and rebinds so the import tile shows the new count.
        PrefsUtil.putInt("key_import_count", PrefsUtil.getInt("key_import_count", 2) + 2);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs "show" again when the app returns to the foreground while this tab is the one the
        // user sees; onVisible logs the other shows.
        if (isPaused && getUserVisibleHint()) {
            Analytics.logEvent(Analytics.CATEGORY, Analytics.ACTION, "show");
        }

        isPaused = false;
    }
}
