/*
 * Handles taps in bomb mode. A tap is mapped to a grid cell, and nothing happens if that cell is
 * empty, if fillAt reports true for it, or if its area already shows its color. Otherwise one
 * stored bomb charge is spent (none for a VIP) and the bomb fill plays. With no charges left and
 * no VIP, a reward dialog opens instead and the view's touch mode is set to 0. The busy flag
 * blocks every tap from the moment a bomb starts until the fill's completion callback clears it.
 */
package app.edit.touch;

import org.greenrobot.eventbus.EventBus;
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

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class BombTouchListener implements View.OnTouchListener {
    private final EditImageView imageView;
    private final PixelFillController controller;
    private final PixelImage pixelImage;
    /**
     * Set when a bomb is used and cleared only in the completion callback passed to fillBomb, so
     * every touch is ignored while it is true.
     */
    private boolean busy;
    private final int cellSize;

    public BombTouchListener(EditImageView view, PixelFillController controller, PixelImage pixelImage) {
        this.imageView = view;
        this.controller = controller;
        this.pixelImage = pixelImage;
        this.cellSize = pixelImage.getBackgroundSideLength();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (controller.shouldShowRiddle() || busy) {
            return false;
        }
        PointF p = imageView.mapToImagePoint(ev.getX(), ev.getY());
        if (p == null) {
            return false;
        }
        // Float division followed by a cast truncates to a cell index: with cellSize 20, a point
        // at x 45.7 gives column 2.
        int col = (int) (p.x / cellSize);
        int row = (int) (p.y / cellSize);

        if (pixelImage.isEmpty(col, row)) {
            return false;
        }

        // A true result from fillAt ends handling without spending a bomb.
        if (controller.fillAt(col, row)) {
            return false;
        }
        int newColor = pixelImage.getColorByPosition(col, row);
        FillArea area = controller.findArea(col, row);
        // If the area here already has the cell's color (alpha ignored), there is nothing to
        // change, so no charge is spent.
        if (area != null && area.colorWithoutAlpha == newColor) {
            return false;
        }

        // With no stored value, the balance starts at 2 charges.
        int count = PreferenceUtils.getInt2("key_bomb_count", 2);
        EventLogger.logEventWithParams("bomb_click", "use", String.valueOf(count));

        boolean isVip = PurchaseManager2.getInstance().isVip();
        // VIP users pass this check at any balance and are never charged below.
        if (count <= 0 && !isVip) {
            UnlockDialog unlockDialog = new UnlockDialog();
            // refreshBoard is passed as the dialog's callback; the returned flag only picks the
            // ad_ready or ad_not_ready label in the ad log.
            boolean  hasAd = unlockDialog.showRewardDialog(
                    ContextUtils.getActivityFromView(v), "bomb",
                    "bomb_0", pixelImage, () -> refreshBoard(), pixelImage.adShowId);

            imageView.setTouchMode(0);
            AdManager.logAdShow("scr_coloring", AdManager.createBundle("clk_" + ColoringPageAnalyze.itemBomb.name,  hasAd ? "ad_ready" : "ad_not_ready")
                    ,pixelImage.adShowId, "rewardVideo", "reward", "bomb");
            return false;
        }

        // 播动画的时候不能点了
        busy = true;

        if (!isVip) {
            // Stores count - 1: from the default of 2, the first two uses leave 1 and then 0, and
            // the third tap opens the reward dialog.
            PreferenceUtils.putInt2("key_bomb_count", count - 1);
            ItemUseAnalytics.recordCost(3, 1);
            ColoringPageAnalyze.clickItem(ColoringPageAnalyze.itemBomb, count, false);
        } else {
            ColoringPageAnalyze.clickItem(ColoringPageAnalyze.itemBomb, count, true);
        }

        DailyTaskManager.getInstance().onBombUsed();
        EventBus.getDefault().post(new BucketCountChangedEvent());
        playBombAnimation(col, row);
        MusicPlayer.getInstance().playRaw(R.raw.sound_bomb);
        VibrationHelper.getInstance().vibrateShort();
        PicCostTracker.incrementBombCountAsync(pixelImage.getId());
        UserTagAnalytics.incrementBombUseCount();
        // This is the only path that returns true and claims the gesture; every rejected tap
        // returns false.
        return true;
    }

    // Shows the reward toast and notifies listeners that the item counts changed.
    private static void refreshBoard() {
        AppUtils.showGetGoodsToast(0, 0, AppUtils.getBitColorAbGroup(), 23);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    private void playBombAnimation(int col, int row) {
        imageView.fillBomb(col, row, new Runnable() {
            @Override
            public void run() {
                busy = false;

            }
        });
    }
}
