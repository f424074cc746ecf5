/*
 * Manages the bomb and bucket item buttons on the coloring screen and the item mode that goes with
 * them. mode holds 1 (bomb), 2 (bucket) or 3 (none), matching NCallback's thing flags, and each
 * change is pushed to the bound ThingListener. Entering an item mode picks a ColorRegion from the
 * listener and keeps it pending; leaving the mode can hand that region back through applyBean.
 * useThing checks each use against the stored counts or VIP status and offers a rewarded unlock
 * when the item has run out. consumeThing records the use and lowers the count.
 */
package com.obritor.pixel.three;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.coloring.palette.ColorRegion;
import app.core.MusicPlayer;
import app.core.PurchaseManager2;
import app.core.VibrationHelper;
import app.dailytask.DailyTaskManager;
import app.support.AppUtils;

import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;
import com.minovex.sandbox.utils.anal.ItemUseAnalytics;
import com.minovex.sandbox.utils.anal.PicCostTracker;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import rewarddialog.UnlockDialog;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ThingController {
    private final AppCompatActivity activity;
    private final EditGoodsView bombView;
    private final EditGoodsView bucketView;
    private ThingListener listener;
    /**
     * Current item mode: 1 bomb, 2 bucket, 3 none; starts at 3.
     */
    private int mode;
    /**
     * Region picked when an item mode was entered; it is applied back to the listener when the
     * mode is left through resetSelection(true).
     */
    private PendingBean pendingBean;
    private final PixelImage pixelImage;
    /**
     * Replaced by the ad session id the first time an item is requested or refused while this is
     * still null.
     */
    private String pageId;

    public ThingController(Pixel3DActivity activity, String pageId, PixelImage image) {
        this.activity = activity;
        this.bombView = activity.binding.goodsViewPrimary;
        this.bucketView = activity.binding.goodsViewSecondary;
        this.pixelImage = image;
        this.pageId = pageId;
        this.mode = 3;
    }

    /**
     * Switches the listener's mode to none, then commits any pending region. The field is cleared
     * before commitPending, so a re-entrant call during applyBean finds nothing left to commit.
     */
    private void clearPending() {
        if (listener != null) {
            listener.setThingMode(3);
        }
        PendingBean pending = pendingBean;
        if (pending != null) {
            pendingBean = null;
            commitPending(pending);
        }
    }

    /**
     * The listener's current region is remembered before the listener switches to bomb mode, so it
     * can be restored later.
     */
    private void enterBombMode() {
        if (listener != null) {
            ColorRegion bean = listener.pickBean();
            pendingBean = new PendingBean(bean);
            listener.setThingMode(1);
        }
    }

    private void enterBucketMode() {
        if (listener != null) {
            ColorRegion bean = listener.pickBean();
            pendingBean = new PendingBean(bean);
            listener.setThingMode(2);
        }
    }

    /**
     * Handles a tap on an item button. With a stored count of 0 or less (2 when nothing is stored)
     * and no VIP, a reward or unlock dialog is shown and logged. A checked button is then toggled
     * off, unless the dialog was shown or no mode is active. An unchecked button switches into its
     * item mode even if the dialog appeared.
     */
    private void requestThing(boolean isBucket) {
        String prefKey = isBucket ? "key_bucket_count" : "key_bomb_count";
        String placement = isBucket ? "bucket_0" : "bomb_0";
        ColoringPageAnalyze.ItemType itemType = isBucket ? ColoringPageAnalyze.itemBucket : ColoringPageAnalyze.itemBomb;
        String eventSource = isBucket ? "bucket" : "bomb";
        
        if (pageId == null) {
            pageId = AdManager.getAdSessionId();
        }
        
        // The reward goes only to the requested item: for a bucket, bucketTime is the group value
        // and bombTime is 0; for a bomb it is the other way round.
        int time = AppUtils.getBitColorAbGroup();
        int bucketTime = isBucket ? time : 0;
        int bombTime = isBucket ? 0 : time;
        EditGoodsView view = isBucket ? bucketView : bombView;

        boolean showedRewardPrompt = false;
        if (PreferenceUtils.getInt2(prefKey, 2) <= 0 && !PurchaseManager2.getInstance().isVip()) {
            boolean hasAd = UnlockDialog.showRewardOrDialog(activity, isBucket ? "bucket" : "bomb", placement, pageId, pixelImage, () -> onRewardGranted(bucketTime, bombTime, isBucket));
            AdManager.logAdShow("scr_coloring", 
                    AdManager.createBundle("clk_" + itemType.name, hasAd ? "ad_ready" : "ad_not_ready"), 
                    pageId, "rewardVideo", "reward", eventSource);
            showedRewardPrompt = true;
        }

        if (view.isChecked()) {
            if (!showedRewardPrompt && mode != 3) {
                resetSelection(true);
            }
        } else {
            if (isBucket) {
                switchMode(2);
            } else {
                switchMode(1);
            }
        }
    }

    /**
     * b1 is the bucket amount and b2 the bomb amount; the last toast argument is 22 for a bucket
     * and 23 for a bomb.
     */
    private void onRewardGranted(int b1, int b2, boolean isBucket) {
        AppUtils.showGetGoodsToast(b1, 0, b2, isBucket ? 22 : 23);
        refreshThingCount(isBucket);
    }

    /**
     * Clicks from any other view id are ignored.
     */
    private void onThingViewClick(View v) {
        switch (v.getId()) {
            case R.id.bomb_view:
                requestThing(false);
                return;
            case R.id.bucket_view:
                requestThing(true);
                return;
        }
    }

    private void refreshThingCount(boolean isBucketThing) {
        // Skips view updates once the activity is finishing or destroyed, since this also runs
        // from reward callbacks.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (isBucketThing) {
                bucketView.setMode(1);
            } else {
                bombView.setMode(3);
            }
        }
    }

    /**
     * Plays only for the bomb and bucket flags; other types get no sound or vibration.
     */
    private void playThingSound(int thingType) {
        if (thingType == NCallback.NATIVE_CB_FLAG_THING_BOMB) {
            MusicPlayer.getInstance().playRaw(R.raw.sound_bomb);
            VibrationHelper.getInstance().vibrateShort();
        } else if (thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET) {
            MusicPlayer.getInstance().playRaw(R.raw.sound_bucket);
            VibrationHelper.getInstance().vibrateMedium();
        }
    }

    private void commitPending(@NonNull PendingBean pending) {
        if (listener != null) {
            listener.applyBean(pending.bean);
        }
    }

    /**
     * Returns true when the item may be used now: VIP users always can, and others need a stored
     * count above 0 (default 2). The count is not lowered here; consumeThing does that. An unknown
     * type returns false. With no items left, it posts a reward dialog to the UI thread, clears
     * the selection and returns false.
     */
    public boolean useThing(int thingType) {
        ColoringPageAnalyze.ItemType itemType;
        if (thingType == NCallback.NATIVE_CB_FLAG_THING_BOMB) {
            itemType = ColoringPageAnalyze.itemBomb;
        } else if (thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET) {
            itemType = ColoringPageAnalyze.itemBucket;
        } else {
            return false;
        }
        
        if (PurchaseManager2.getInstance().isVip()) {
            ColoringPageAnalyze.clickItem(itemType, 0, true);
            playThingSound(thingType);
            return true;
        }

        int count = thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET ?
                PreferenceUtils.getInt2("key_bucket_count", 2) : PreferenceUtils.getInt2("key_bomb_count", 2);
        if (count > 0) {
            playThingSound(thingType);
            ColoringPageAnalyze.clickItem(itemType, count, false);
            return true;
        }

        // out of items: offer a rewarded unlock on the UI thread
        ColoringPageAnalyze.ItemType captured = itemType;
        activity.runOnUiThread(new Runnable() {
            private void grantReward(int b1, int b2, int thingType) {
                AppUtils.showGetGoodsToast(b1, 0, b2, 23);
                ThingController.this.refreshThingCount(thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET);
            }

            @Override
            public void run() {
                // The reward goes to the refused item: bucketTime starts as the group value and is
                // moved into bombTime for a bomb.
                int time = AppUtils.getBitColorAbGroup();
                int bucketTime = time;
                int bombTime = 0;
                String type;
                String placement;
                String eventSource;
                if (thingType == NCallback.NATIVE_CB_FLAG_THING_BOMB) {
                    type = "bomb";
                    placement = "bomb_0";
                    eventSource = "bomb";
                    bombTime = time;
                    bucketTime = 0;
                } else {
                    type = "bucket";
                    placement = "bucket_0";
                    eventSource = "bucket";
                }

                if (pageId == null) {
                    pageId = AdManager.getAdSessionId();
                }
                
                int rewardBucket = bucketTime;
                int rewardBomb = bombTime;
                boolean hasAd = new UnlockDialog().showRewardDialog(activity, type, placement, pixelImage, () -> grantReward(rewardBucket, rewardBomb, thingType), pageId);
                // Passing true keeps the pending region, so clearing the selection also applies it
                // again through the listener.
                resetSelection(true);
                AdManager.logAdShow("scr_coloring", 
                        AdManager.createBundle("clk_" + captured.name, hasAd ? "ad_ready" : "ad_not_ready"), 
                        pageId, "rewardVideo", "reward", eventSource);
            }
        });
        return false;
    }

    /**
     * Records the use for every type, and the tracking calls treat anything other than the bomb
     * flag as a bucket. Non-VIP users then lose one item: the count is read with default 2, so a
     * first use stores 1. The button refresh is posted to the UI thread.
     */
    public void consumeThing(int thingType) {
        if (thingType == NCallback.NATIVE_CB_FLAG_THING_BOMB) {
            PicCostTracker.incrementBombCountAsync(pixelImage.getId());
            DailyTaskManager.getInstance().onBombUsed();
            UserTagAnalytics.incrementBombUseCount();
        } else {
            PicCostTracker.incrementBucketCountAsync(pixelImage.getId());
            DailyTaskManager.getInstance().onBucketUsed();
            UserTagAnalytics.incrementBucketUseCount();
        }
        if (PurchaseManager2.getInstance().isVip()) {
            return;
        }
        
        if (thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET) {
            int count = PreferenceUtils.getInt2("key_bucket_count", 2);
            PreferenceUtils.putInt2("key_bucket_count", count - 1);
            ItemUseAnalytics.recordCost(1, 1);
        } else {
            int count = PreferenceUtils.getInt2("key_bomb_count", 2);
            PreferenceUtils.putInt2("key_bomb_count", count - 1);
            ItemUseAnalytics.recordCost(3, 1);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThingController thingController = ThingController.this;
                thingController.refreshThingCount(thingType == NCallback.NATIVE_CB_FLAG_THING_BUCKET);
            }
        });
    }

    public void hideViews() {
        bombView.setVisibility(View.GONE);
        bucketView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the mode is unchanged, so repeating a mode does not pick a new pending
     * region. Mode 3 drops the pending region through resetSelection(false); values other than 1,
     * 2 and 3 only uncheck both buttons.
     */
    public void switchMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        bucketView.setCheckState(newMode == NCallback.NATIVE_CB_FLAG_THING_BUCKET);
        bombView.setCheckState(newMode == NCallback.NATIVE_CB_FLAG_THING_BOMB);
        if (newMode == NCallback.NATIVE_CB_FLAG_THING_BOMB) {
            enterBombMode();
        } else if (newMode == NCallback.NATIVE_CB_FLAG_THING_BUCKET) {
            enterBucketMode();
        } else if (newMode == NCallback.NATIVE_CB_FLAG_THING_NONE) {
            resetSelection(false);
        }
    }

    /**
     * true keeps pendingBean, so clearPending hands it back through applyBean; false drops it
     * first, so nothing is applied. Either way the mode becomes 3, both buttons are unchecked and
     * the listener is set to none.
     */
    public void resetSelection(boolean clearPendingBean) {
        if (!clearPendingBean) {
            pendingBean = null;
        }
        mode = NCallback.NATIVE_CB_FLAG_THING_NONE;
        bucketView.setCheckState(false);
        bombView.setCheckState(false);
        clearPending();
    }

    /**
     * Must run before items work, because mode entry and commits skip the listener until it is
     * set. It sets the buttons to the same modes refreshThingCount uses and shows both buttons.
     */
    public void bind(ThingListener thingListener) {
        listener = thingListener;
        
        bombView.setSoundEffectsEnabled(false);
        bucketView.setSoundEffectsEnabled(false);
        
        bucketView.setMode(1);
        bombView.setMode(3);

        View.OnClickListener onClickListener = view -> onThingViewClick(view);

        bucketView.setOnClickListener(onClickListener);
        bombView.setOnClickListener(onClickListener);

        bucketView.setVisibility(View.VISIBLE);
        bombView.setVisibility(View.VISIBLE);
    }

    public int getMode() {
        return mode;
    }

    private static class PendingBean {
        final ColorRegion bean;

        PendingBean(ColorRegion region) {
            bean = region;
        }
    }

    /**
     * Bridge to the coloring view: pickBean supplies the region to remember, applyBean restores
     * it, and setThingMode receives 1, 2 or 3.
     */
    public interface ThingListener {
        void applyBean(ColorRegion region);

        ColorRegion pickBean();

        void setThingMode(int mode);
    }
}
