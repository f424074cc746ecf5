/*
 * Handles taps in bucket mode. It applies the same cell checks and charge handling as the bomb
 * listener, with the balance stored under key_bucket_count and also defaulting to 2. It then
 * collects every cell connected to the tapped one through cells with the same nonzero number and
 * fills them all with the tapped cell's color. The region is gathered on a new background thread
 * into the shared region list. It is then applied on the UI thread through imageView.post, which
 * also clears busy and empties the list.
 */
package app.edit.touch;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.core.MusicPlayer;
import app.core.PurchaseManager2;
import app.core.VibrationHelper;
import app.core2.EventLogger;
import app.dailytask.DailyTaskManager;
import app.fill.PixelFillController;
import com.minovex.sandbox.common.event.BucketCountChangedEvent;
import app.support.AppUtils;
import rewarddialog.UnlockDialog;

import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;
import com.minovex.sandbox.utils.anal.ItemUseAnalytics;
import com.minovex.sandbox.utils.anal.PicCostTracker;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class BucketTouchListener implements View.OnTouchListener {
    private EditImageView imageView;
    private PixelFillController controller;
    private PixelImage pixelImage;
    /**
     * Cells of the current flood fill; the background thread writes them, and applyFill reads them
     * on the UI thread after the post and then clears them.
     */
    private List<Point> region;
    private boolean busy;
    private int cellSize;
    /**
     * Eight offsets, so cells that touch only at a corner still count as connected.
     */
    private final int[][] directions = new int[][]{
            {-1, 0}, {1, 0}, {0, -1}, {0, 1}, // horizontal and vertical neighbours
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1} // diagonal neighbours
    };

    public BucketTouchListener(EditImageView view, PixelFillController controller, PixelImage pixelImage) {
        this.imageView = view;
        this.controller = controller;
        this.pixelImage = pixelImage;
        region = new ArrayList<>();
        cellSize = this.pixelImage.getBackgroundSideLength();
    }

    /**
     * Expands one listed cell by appending each of its eight neighbours that carries the same
     * number, unless that neighbour is already present. Point equality compares coordinates, so
     * contains catches duplicates. Cells numbered 0 never join a region.
     */
    private void collectNeighbors(int index) {
        Point pos = region.get(index);
        int currentNumber = pixelImage.getNumberByPosition(pos.x, pos.y);
        for (int[] direction : directions) {
            int otherNumber = pixelImage.getNumberByPosition(pos.x + direction[0], pos.y + direction[1]);
            if (otherNumber != 0 && otherNumber == currentNumber) {
                Point nextPos = new Point(pos.x + direction[0], pos.y + direction[1]);
                if (!region.contains(nextPos)) {
                    region.add(nextPos);
                }
            }
        }
    }

    /**
     * Breadth-first search over a growing list: the loop re-reads size on each pass, so cells
     * appended by collectNeighbors are expanded too. Example: three cells in a row numbered 5,
     * tapped in the middle, start as [middle]; index 0 adds left and right, indices 1 and 2 add
     * nothing, and the region ends with 3 cells.
     */
    private void floodFill(int col, int row) {
        clearRegion();
        region.add(new Point(col, row));
        for (int i = 0; i < region.size(); i++) {
            collectNeighbors(i);
        }
    }

    // Shows the reward toast and notifies listeners that the item counts changed.
    private static void refreshBoard() {
        AppUtils.showGetGoodsToast(AppUtils.getBitColorAbGroup(), 0, 0, 22);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (controller.shouldShowRiddle()) {
            return false;
        }
        if (busy) {
            return false;
        }
        PointF p = imageView.mapToImagePoint(ev.getX(), ev.getY());
        if (p == null) {
            return false;
        }
        int col = (int) (p.x / cellSize);
        int row = (int) (p.y / cellSize);

        if (pixelImage.isEmpty(col, row)) {
            return false;
        }

        if (controller.fillAt(col, row)) {
            return false;
        }
        int newColor = pixelImage.getColorByPosition(col, row);
        FillArea area = controller.findArea(col, row);
        if (area != null && area.colorWithoutAlpha == newColor) {
            return false;
        }

        boolean isVip = PurchaseManager2.getInstance().isVip();

        // VIP users also have this balance read and logged, but it is never decremented for them.
        int count = PreferenceUtils.getInt2("key_bucket_count", 2);
        EventLogger.logEventWithParams("bucket_click", "use", String.valueOf(count));
        if (count <= 0 && !isVip) {
            UnlockDialog unlockDialog = new UnlockDialog();
            boolean hasAd = unlockDialog.showRewardDialog(
                    ContextUtils.getActivityFromView(v), "bucket", "bucket_0",
                    pixelImage, () -> refreshBoard(), pixelImage.adShowId);

            imageView.setTouchMode(0);
            AdManager.logAdShow("scr_coloring", AdManager.createBundle("clk_" + ColoringPageAnalyze.itemBucket.name, hasAd ? "ad_ready" : "ad_not_ready")
                    , pixelImage.adShowId, "rewardVideo", "reward", "bucket");
            return false;
        }

        busy = true;

        if (!isVip) {
            PreferenceUtils.putInt2("key_bucket_count", count - 1);
            ItemUseAnalytics.recordCost(1, 1);
            ColoringPageAnalyze.clickItem(ColoringPageAnalyze.itemBucket, count, false);
        } else {
            ColoringPageAnalyze.clickItem(ColoringPageAnalyze.itemBucket, count, true);
        }

        DailyTaskManager.getInstance().onBucketUsed();
        EventBus.getDefault().post(new BucketCountChangedEvent());
        // Only the search runs off the UI thread; the fill, sound, vibration and counters run back
        // on it through post.
        new Thread() {
            private void applyFill(int newColor) {
                controller.fillPoints(region, newColor);
                busy = false;
                clearRegion();
                MusicPlayer.getInstance().playRaw(R.raw.sound_bucket);
                VibrationHelper.getInstance().vibrateMedium();
                PicCostTracker.incrementBucketCountAsync(pixelImage.getId());
                UserTagAnalytics.incrementBucketUseCount();
            }

            @Override
            public void run() {
                floodFill(col, row);
                imageView.post(() -> applyFill(newColor));
            }
        }.start();

        // Unlike the bomb listener, this returns false even when a bucket is used.
        return false;
    }

    public void clearRegion() {
        region.clear();
    }
}
