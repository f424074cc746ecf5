/*
 * Connects a horizontal RecyclerView to a ColorPaletteAdapter and keeps the PixelImage's progress
 * counts in step with coloring. create sets up the adapter, layout and spacing. setRegions then
 * sums totals and filled counts, resets the image's progress and passes the regions to the
 * adapter. Each onColorApplied call adds one filled unit, lowers the image's remaining count by
 * one and copies the region's fill into the matching item. On a region's last unit it finishes the
 * region, plays a sound and vibrates, and once nothing remains it marks the image full and calls
 * the CompleteListener.
 */
package app.coloring.palette;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core.MusicPlayer;
import app.core.VibrationHelper;

import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorPaletteController {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ColorPaletteAdapter adapter;
    private List<ColorRegion> regions;
    private CompleteListener completeListener;
    private View controlView;
    private PixelImage image;
    private int filledCount;
    /**
     * Both are sums over the regions given to setRegions; filledCount also rises by one per
     * onColorApplied.
     */
    private int totalCount;


    /**
     * Only create calls this, and the other methods rely on adapter, image and controlView being
     * set here.
     */
    private void setup(@NonNull RecyclerView recyclerView, View controlView, PixelImage image, CompleteListener completeListener) {
        adapter = new ColorPaletteAdapter();
        this.image = image;
        this.completeListener = completeListener;
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView = recyclerView;
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.controlView = controlView;

        final int edgeMargin = DensityUtils.dp2px(App.application, 17);
        // Puts a 17 dp gap before the first item and after the last; every other item gets 9 dp on
        // its right only.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.left = edgeMargin;
                } else {
                    outRect.left = 0;
                }
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = edgeMargin;
                } else {
                    outRect.right = DensityUtils.dp2px(App.application, 9);
                }
            }
        });
        // Keeps up to 20 spare holders for type 9999, the only view type the adapter reports.
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(9999, 20);

        //设置不播放动画
        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public static ColorPaletteController create(@NonNull RecyclerView recyclerView, View controlView, PixelImage image, CompleteListener completeListener) {
        ColorPaletteController controller = new ColorPaletteController();
        controller.setup(recyclerView, controlView, image, completeListener);
        return controller;
    }

    /**
     * type 3 means the whole image is being filled, which makes the adapter move the selection to
     * the next region. Completion is judged from the image's remaining count, not from this
     * controller's counters.
     */
    private void onRegionCompleted(ColorRegion lastRegion, int type) {

        adapter.finishRegion(lastRegion, type == 3);

        MusicPlayer.getInstance().playDebounced(R.raw.color_complete);
        VibrationHelper.getInstance().vibrateTapFeedback();

        if (image.getRemainingCount() == 0) {
            image.setFullFill(true);
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    public void hide() {
        controlView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call lowers the image's remaining count by exactly one. Only the first adapter item
     * with the same regionId gets the new fill count, and a region already removed from the
     * adapter is skipped. lastRegion must be non-null.
     */
    public void onColorApplied(ColorRegion lastRegion, int type) {
        if (adapter != null) {
            filledCount++;
            image.resetProgressCount(image.getTotalCount(), image.getRemainingCount() - 1);
            int lastRegionId = lastRegion.regionId;
            List<ColorRegion> adapterRegions = adapter.getRegions();

            for (int i = 0; i < adapter.getItemCount(); i++) {
                ColorRegion region = adapterRegions.get(i);
                if (region.regionId == lastRegionId) {
                    region.filledCount = lastRegion.filledCount;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

            // 完成某一个颜色

            if (lastRegion.totalCount == lastRegion.filledCount) {
                onRegionCompleted(lastRegion, type);
            }
        }
    }

    public ColorPaletteAdapter getAdapter() {
        return adapter;
    }

    public ColorRegion getCurrentRegion() {
        return adapter.getCurrentRegion();
    }

    /**
     * Example: totals 10 and 6 with 4 and 6 filled give totalCount 16 and filledCount 10, and the
     * image is reset to 16 total with 6 remaining. Fully filled regions are counted here but the
     * adapter hides them.
     */
    public void setRegions(List<ColorRegion> regions) {
        controlView.setVisibility(View.VISIBLE);
        this.regions = regions;
        totalCount = 0;
        filledCount = 0;
        for (ColorRegion region : regions) {
            totalCount += region.totalCount;
            filledCount += region.filledCount;
        }
        image.resetProgressCount(totalCount, totalCount - filledCount);
        adapter.setRegions(regions);
        adapter.notifyDataSetChanged();
    }

    public int getFilledCount() {
        return filledCount;
    }

    public List<ColorRegion> getRegions() {
        return regions;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public interface CompleteListener {
        void onComplete();
    }

}
