/*
 * Runs the pixel coloring editor for one PixelImage read as JSON from the fragment arguments.
 * Entry may first show an interstitial ad, then the image either waits on a loading view
 * (finishing with ImageLoadedEvent) or goes straight into loadPixelImage, which wires
 * EditImageView, the color list, the tool buttons and the progress views. Most later behaviour
 * arrives as EventBus events handled on the main thread between registration in onCreateView and
 * unregistration in onDestroyView. Leaving or finishing goes through saveProgress: update the
 * stored record, zoom out, render a preview, write files on an io thread, then exit or open the
 * full-screen share page. Flags such as saving, pageLoaded, enterAllowed and autoMagnify
 * coordinate these asynchronous paths.
 */
package app.reward;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AutoZoomEndEvent;
import app.model.BillingSucceededEvent;
import com.minovex.sandbox.common.event.BucketCountChangedEvent;
import app.model.ChangeColorRequestEvent;
import app.model.ColorEffectHolder;
import app.model.EnergyStateEvent;
import com.minovex.sandbox.common.event.EditGuideDoneEvent;
import app.model.ColorSelectedEvent;
import app.model.ShowRateEvent;
import app.model.ImageLoadedEvent;
import app.model.ShowBonusGuideEvent;
import app.model.EnergyBombEvent;
import app.model.FillAreaHolder;
import app.model.FinishEvent;
import app.model.FloatPairHolder;
import app.model.FullFillEvent;
import app.model.IndexHolder;
import app.model.NumberFilledEvent;
import app.model.PixelColorHolder;
import app.model.PixelSnapshot;
import app.model.SizeHolder;
import app.model.TextHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.AdWindowHelper;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.turn.ScheduledHintManager;
import com.minovex.sandbox.ui.edit.widget.CombAnimView;
import com.minovex.sandbox.ui.edit.widget.DoubleClickGuideView;
import com.minovex.sandbox.ui.edit.widget.EditColorProgressView;
import com.minovex.sandbox.ui.edit.widget.EditColorProgressView2;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;
import com.minovex.sandbox.ui.edit.widget.EnergyView;
import com.minovex.sandbox.ui.effect.ColorEffectsActivity;
import com.minovex.sandbox.ui.effect.widget.ColorEffectsGuideView;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;
import com.minovex.sandbox.utils.anal.ItemUseAnalytics;
import com.minovex.sandbox.utils.anal.PicClickWrongRecorder;
import com.minovex.sandbox.utils.anal.PicCostTracker;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.NetworkUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import ads.AdListener;
import app.core.MusicPlayer;
import app.core.PurchaseManager2;
import app.core.VibrationHelper;
import app.core2.ColoringTimer;
import app.core2.EventLogger;
import app.daily.DailyManager;
import app.dailytask.DailyTaskManager;
import app.dailytask.PendingCounter;
import app.edit.touch.LongPressTracker;
import app.fill.FillLayer;
import app.gallery.ZoomImageView;
import app.hint.BombSpotFinder;
import app.hint.ClickCounter;
import app.hint.HintAnimations;
import app.hint.InfinityHintHelper;
import storage.IoUtils;
import popup.InfiniteHintPopup;
import app.popup.WonderfulBanner;
import app.puzzle.DailyPuzzle;
import app.render.BitmapRenderer;
import app.settings.RateUsDialog;
import app.stats.StatsManager;
import app.support.AppUtils;
import dates.DateUtils2;
import achieve.AnalyticsTracker;
import app.user.UserStatus;

import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import rewarddialog.UnlockDialog;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


public class EditImageFragment extends VisibleFragment {
    /**
     * Shown in maskImage as soon as the view is created and set to null again in onDestroyView. It
     * is static, so it outlives any single fragment instance until that reset.
     */
    public static Drawable placeholderDrawable;

    private ImageView maskImage;
    private ViewGroup rootView;
    private String transitionName;
    private String fromSource;
    private String fromExtra;
    private PixelImage pixelImage;
    /**
     * Remaining count taken right after the image loads. saveImageAsync subtracts the current
     * remaining count from it to get the snapshot order. For example, 120 at load and 80 at save
     * gives 40.
     */
    private int initialRemaining;

    private boolean isSpecialPaint;
    private boolean isRestart;
    private boolean hasColorEffect = false;

    private PixelImage editImage;
    /**
     * Keeps foreground and background saves from overlapping. saveProgress and
     * saveProgressInBackground set it before writing. It is cleared by the background thread when
     * that thread ends, or by saveImageAsync, which assigns the false that saveImageFiles returns.
     */
    private boolean saving;
    private EditImageView editImageView;
    private InfiniteHintPopup hintPopup;
    private RecyclerView colorList;
    private ColorAdapter colorListAdapter;
    /**
     * The list selection captured when bucket or bomb mode is switched on, so useGoods can restore
     * the nearest remaining color when the tool is switched off again.
     */
    private SelectedColorHolder selectedColorState;
    private EditGoodsView bucketView;
    private EditGoodsView tipView;
    private EditGoodsView bombView;
    private TextView tipTimeText;
    private EditColorProgressView colorProgress;
    private EditColorProgressView2 colorProgress2;
    private WonderfulBanner riddleProgressAnim;
    private EditLoadingView loadingView;
    private ImageView zoomButton;
    private ViewGroup adBanner;
    private ImageView effectButton;
    private LottieAnimationView effectLottie;

    private String adShowId;
    private Handler handler;
    private ColoringPageAnalyze.ShowFrom showFrom;
    private RewardBox animController;
    private Activity hostActivity;
    private app.popup.LongPressGuide maskController;
    private EnergyBallController energyController;
    private PendingCounter progressTipController;
    private LongPressTracker touchHelper;
    private ClickCounter riddleAnim;
    private CombAnimView combAnimView;

    private Dialog infoDialog;
    private Dialog progressDialog;
    private LinearLayout bottomLayout;
    private PicClickWrongRecorder wrongClickTracker;
    private DoubleClickGuideView doubleClickGuideView;
    private ColorEffectsGuideView colorEffectGuideView;

    @Nullable
    private ScaleHintScheduler mTimer;
    /**
     * autoMagnify lets the first touch on the image trigger an automatic zoom. Any manual zoom, a
     * tip zoom or a later scale change clears it. singleFillMode decides whether finishing a
     * number may move the selection on.
     */
    private boolean useColorProgress2, autoMagnify, singleFillMode = false;
    private RelativeLayout contentLayout;

    private ImageView energyBombImage;
    private FrameLayout energyBombFrame;
    private LongPressGuide longPressHelper;
    private boolean doubleClickGuideEnabled;
    private boolean isRiddleMode;
    private boolean analyticsStarted;
    /**
     * Set to creation time in onCreate and refreshed only when a color-change interstitial
     * actually shows. The first such ad is therefore possible two minutes after the page opens.
     */
    private long lastAdTime;
    /**
     * Time of the latest onResume. onPause adds the time since then to accumulatedTime, and
     * saveProgress uses both values to add this session's seconds to the image's total time.
     */
    private long resumeTime;
    private boolean pageLoaded;
    private long accumulatedTime;
    /**
     * Stays false while the entry interstitial is open. Both the color effect guide and the riddle
     * hint wait on it.
     */
    private boolean enterAllowed = false;
    /**
     * Records a riddle hint that arrived while the entry ad blocked it. The ad-close callback
     * replays it after one second.
     */
    private boolean pendingRiddleHint = false;
    private boolean hasVideoUnlock = false;

    /**
     * Created eagerly because zoom helpers call onScaleChanged on it directly, and setupImage
     * hands it to the editor view as its event listener.
     */
    private EditGestureHandler gestureHandler = new EditGestureHandler();

    public EditImageFragment() {
    }

    /**
     * Runs on an io thread through saveImageAsync. The fill-area JSON is written in its own try
     * block so that a failure there still lets the PNG and the database update go through. It
     * returns false, and onNext copies that into saving, which unlocks later saves.
     */
    private Boolean saveImageFiles(Bitmap bitmap, String s) throws Exception {
        try {
            // 加个异常捕获，否则异常后无法走到后面的图片保存
            IoUtils.writeString(
                    JsonUtils.toJson(editImageView.getAreaSetOnlyRight()),
                    new FileOutputStream(editImage.getFillAreaLocalStorageFile())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapUtils.saveAsPng(bitmap, editImage.getDisplayImageLocalStorageFile());
        PixelImage.updateToHttpDAOById(App.application, editImage);
        return false;
    }

    /**
     * Runs after UnlockDialog grants the reward for a bucket or bomb. It shows the goods toast and
     * posts BucketCountChangedEvent, which onBucketCountChangedEvent answers by reapplying the
     * tool view modes. The flag selects which code is passed as the toast's last argument.
     */
    private static void useBucketItem(int bucketCount, int bombCount, boolean isBucket) {
        AppUtils.showGetGoodsToast(bucketCount, 0, bombCount, isBucket ? 22 : 23);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    /**
     * 缩放
     */
    private void onZoomClicked(View v) {
        // Manual zooming ends auto magnify, so onImageFirstTouchEvent returns early from then on.
        if (autoMagnify) {
            autoMagnify = false;
        }
        ColoringPageAnalyze.clickZoom();
        LongPressGuide.markZoomGuideShown();
        if (longPressHelper.isShowing) {
            EventLogger.logEventWithParams("long_press_finger", "action", "use_tools");
            longPressHelper.dismissGuide();
        }

        // Counts as zoomed in above a third of the maximum scale. With a maximum of 9, a scale of
        // 4 resets the zoom and shows the plus icon, while a scale of 2 calls resetZoom, which
        // zooms in and shows the minus icon.
        if (editImageView.getScale() > editImageView.getMaxScale() / 3f) {
            zoomButton.setImageResource(R.drawable.ic_zoom_new_plus);
            resetZoomThen(null);
        } else {
            zoomButton.setImageResource(R.drawable.ic_zoom_new_minus);
            resetZoom();
        }
    }

    /**
     * Callback for the hint reward path. It shows the goods toast with the A/B group value in the
     * second slot and then posts BucketCountChangedEvent, like useBucketItem.
     */
    private static void useFreeBombItem() {
        AppUtils.showGetGoodsToast(0, AppUtils.getBitColorAbGroup(), 0, 21);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    /**
     * 使用道具
     */
    private void onGoodsClicked(View v) {
        if (longPressHelper.isShowing) {
            EventLogger.logEventWithParams("long_press_finger", "action", "use_tools");
            longPressHelper.dismissGuide();
        }
        int id = v.getId();
        if (id == R.id.bombViewNew) {
            useGoods(false);
        } else if (id == R.id.bucketViewNew) {
            useGoods(true);
        } else if (id == R.id.tipViewNew) {
            if (hintPopup != null) {
                dismissHintPopup();
            }
            EventLogger.logEventWithParams("tip_click", "id", pixelImage.getId());
            // Defaults to 2 when no count has been stored yet, matching the default used in
            // initToolbar.
            int count = PreferenceUtils.getInt2("key_tip_count", 2);
            EventLogger.logEventWithParams("tip_click", "count", String.valueOf(count));
            Bundle bundle = new Bundle();
            bundle.putString("network", String.valueOf(NetworkUtils.getNetworkType(getContext())));
            boolean hintPicUser = ScheduledHintManager.getInstance().isRunning();
            boolean isVipUser = PurchaseManager2.getInstance().isVip();
            // The reward route applies only when no tips are left and the user is not VIP, has no
            // running scheduled-hint timer and is not in riddle mode. In any of those other cases
            // the hint is free and falls through to the zoom below.
            if (count <= 0 && !isVipUser && !hintPicUser && !isRiddleMode) {
                // loadPixelImage normally sets the session id. This covers a click that comes
                // before the image has loaded.
                if (adShowId == null) {
                    adShowId = AdManager.getAdSessionId();
                }

                // showRewardOrDialog reports whether a video path was offered. Each branch logs
                // the matching "ad_ready" or "ad_not_ready" bundle, and the shared tip_click log
                // after the branch records the same result under "click".
                if (UnlockDialog.showRewardOrDialog(getActivity(), "hint", "tips_0", adShowId, pixelImage, () -> useFreeBombItem())) {
                    bundle.putString("click", "video");
                    AdManager.logAdShow("scr_coloring", AdManager.createBundle("clk_" + ColoringPageAnalyze.itemHint.name, "ad_ready"), adShowId, "rewardVideo", "reward", "hint");
                } else {
                    bundle.putString("click", "no_video");
                    AdManager.logAdShow("scr_coloring", AdManager.createBundle("clk_" + ColoringPageAnalyze.itemHint.name, "ad_not_ready"), adShowId, "rewardVideo", "reward", "hint");
                }
                AdManager.logAdShow("tip_click", bundle, adShowId, "rewardVideo", "reward", "hint");
            } else {
                ColoringPageAnalyze.clickItem(ColoringPageAnalyze.itemHint, count, hintPicUser || isVipUser || isRiddleMode);
                // A non-zero touch mode means a bucket or bomb tool is active. Only one check is
                // cleared because of the else-if. Calling onEditColorChangedEvent directly
                // reselects the remembered color and sets the touch mode back to 0 before the tip
                // zoom.
                if (editImageView.getTouchMode() != 0) {
                    if (bombView.isChecked()) {
                        bombView.setCheckState(false);
                    } else if (tipView.isChecked()) {
                        tipView.setCheckState(false);
                    }
                    if (selectedColorState != null) {
                        PixelColor c = colorListAdapter.selectNearest(selectedColorState.color);
                        if (c != null) {
                            this.onEditColorChangedEvent(new PixelColorHolder(c));
                        }
                    }
                }
                // zoomToTip reports whether a target was found. The count is spent and the
                // feedback plays only on success, so a failed hint costs nothing. For example, a
                // stored count of 2 becomes 1 for a free user.
                boolean success = editImageView.zoomToTip(false);
                if (success) {
                    if (autoMagnify) {
                        autoMagnify = false;
                    }
                    EventLogger.logEventWithParams("tip_click", "click", "available");
                    if (!PurchaseManager2.getInstance().isVip() && !hintPicUser && !isRiddleMode) {
                        PreferenceUtils.putInt2("key_tip_count", count - 1);
                        ItemUseAnalytics.recordCost(2, 1);
                    }
                    DailyTaskManager.getInstance().onHintUsed();
                    EventBus.getDefault().post(new BucketCountChangedEvent());
                    /** 提示音效 */
                    MusicPlayer.getInstance().playRaw(R.raw.sound_hint);
                    VibrationHelper.getInstance().vibrateDefault();
                    PicCostTracker.incrementHintCountAsync(editImage.getId());
                    UserTagAnalytics.incrementHintUseCount();
                }
            }
        }
    }

    /**
     * Handles the back and color-effect buttons. Back saves with finish set to true, the same as
     * the hardware back key in onKey.
     */
    private void onToolClicked(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            ColoringPageAnalyze.clickBack();
            if (longPressHelper.isShowing) {
                longPressHelper.dismissGuide();
                EventLogger.logEventWithParams("long_press_finger", "action", "back");
            }
            saveProgress(true);
        } else if (id == R.id.effect) {
            if (longPressHelper.isShowing) {
                longPressHelper.dismissGuide();
                EventLogger.logEventWithParams("long_press_finger", "action", "effect_click");
            }
            // Calls setShowGuide before the effects screen opens. playColorEffectGuide makes the
            // same call after it shows the guide.
            ColorEffectsManager.getInstance().setShowGuide();
            ColorEffectsActivity.start(getActivity(), "edit_page");
        }
    }

    /**
     * Posted 400 ms after the view is created. It decides whether an entry interstitial is shown,
     * when enterAllowed becomes true, and whether the image must wait for the loading view or can
     * be loaded now.
     */
    private void initEditPage() {
        final boolean isFreeUser = !PurchaseManager2.getInstance().isVip();
        // Free users see the entry ad unless the page was opened through a video unlock or the
        // image reports a daily show box. When the ad cannot show, entry is allowed at once.
        if (isFreeUser && !hasVideoUnlock && !this.pixelImage.getDailyShowBox()) {
            boolean success = AdManager.showInterstitialAd("enterEdit", "enter_coloring_page", new AdListener() {
                @Override
                public void onAdClose(String placement) {
                    super.onAdClose(placement);
                    enterAllowed = true;
                    playColorEffectGuide();

                    // 如果 riddle hint 在 enterAllowed=true 之前被调用，延迟 1 秒触发
                    if (pendingRiddleHint) {
                        pendingRiddleHint = false;
                        // Gives the page a second after the ad closes before the deferred riddle
                        // zoom runs. The runnable goes through handler, so onDestroyView cancels
                        // it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tryRiddleHint();
                            }
                        }, 1000);
                    }
                }
            }, pixelImage.getIdForEvent());

            if (!success) {
                enterAllowed = true;
                playColorEffectGuide();
            }
        } else {
            enterAllowed = true;
            playColorEffectGuide();
        }

        // Daily images let loadingView.prepareImage decide whether it must load first. Colored
        // images without a local colored file are always loaded through the loading view. In both
        // cases loadPixelImage runs later from loadingCompleted.
        boolean hasColorMapFile = false;
        if (pixelImage.isDaily()) {
            hasColorMapFile = loadingView.prepareImage(handler, pixelImage);
            if (hasColorMapFile) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else if (pixelImage.isColored() && !pixelImage.getColoredImageLocalStorageFile().exists()) {
            hasColorMapFile = true;
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadColored(pixelImage, handler);
        }

        // 如果下载完成，会发出通知 @see: loadingCompleted
        if (!hasColorMapFile) {
            loadingView.setVisibility(View.GONE);
            PixelImage image = PixelImage.createFromHttpDAOById(getContext(), pixelImage.getId());
            loadPixelImage(image);
        }

    }

    /**
     * Only closes the long-press guide and logs it. Saving on back happens in onKey.
     */
    public void onBackPressedAction() {
        if (longPressHelper.isShowing) {
            longPressHelper.dismissGuide();
            EventLogger.logEventWithParams("long_press_finger", "action", "back");
        }
    }

    /**
     * Reached 300 ms after the completion zoom-out. It slides the tools down by twice their
     * height, the same offset initToolbar starts from, and calls saveProgress(false), which ends
     * in openFullScreen.
     */
    private void hideBottomPanel() {
        bottomLayout.animate().translationY(bottomLayout.getHeight() * 2).setDuration(600).start();
        adBanner.setVisibility(View.GONE);
        saveProgress(false);
        // The bonus guide event is posted only while getFullFillIdList returns 2. The preference
        // flag stops it from being posted a second time.
        if (LocalPixelDataManager.getInstance().getFullFillIdList() == 2) {
            boolean has = PreferenceUtils.getBoolean2("key_show_bonus_category", false);
            if (!has) {
                PreferenceUtils.putBoolean2("key_show_bonus_category", true);
                EventBus.getDefault().post(new ShowBonusGuideEvent());
            }
        }
    }

    /**
     * Runs after the zoom reset started by saveProgress. The rendered bitmap replaces the live
     * editor in maskImage so the save has a still frame to show.
     */
    private void showPreviewBitmap(boolean finish) {
        maskImage.setAlpha(1);
        maskImage.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapRenderer.render(editImage, true, editImageView.getAreaSetOnlyRight(), editImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE);
        // An unfinished riddle shows a fixed cover image, but the rendered bitmap is still saved.
        // Scene images turn bitmap filtering off so the pixels stay sharp when the mask scales
        // them.
        if (editImage.isRiddle() && !editImage.isFullFill()) {
            maskImage.setImageResource(R.drawable.img_riddle_new);
        } else if (editImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setFilterBitmap(false);
            maskImage.setImageDrawable(drawable);
        } else {
            maskImage.setImageBitmap(bitmap);
        }
        editImageView.setVisibility(View.GONE);

        // Skips the file save and leaves at once when the image is not imported, the adapter is
        // not loading and the layer has no changes. This includes the completion path, which then
        // exits instead of opening full screen.
        if (!pixelImage.isImport() && !colorListAdapter.isLoading() && (editImageView.getEditLayer() == null || !editImageView.getEditLayer().isChanged())) {
            // 没有修改过颜色的图片就不保存了，包括完成的
            exitPage();
            return;
        }
        // The fragment may have been detached during the zoom animation. Stopping here avoids
        // creating a dialog on a missing activity.
        if (!ContextUtils.isAlive(this)) {
            return;
        }
        // 显示遮罩
        if (finish) {
            // Shown only when leaving. onNext in saveImageAsync dismisses it, and onDestroyView
            // dismisses it if it is still open.
            progressDialog = ContextUtils.showProgressDialog(getActivity());
        }
        saveImageAsync(finish, bitmap);
    }

    /**
     * Common exit path for the back key, the back button and completion. finish=true leaves the
     * page; finish=false opens the full-screen page after saving. If the image never loaded there
     * is nothing to save, and the saving flag keeps repeated back presses from starting a second
     * save.
     */
    private void saveProgress(boolean finish) {
        dismissHintPopup();

        if (!pageLoaded) {
            exitPage();
            return;
        }

        if (saving) {
            return;
        }
        saving = true;

        // 颜色是否全部填完
        pixelImage.setFullFill(editImage.isAllNumberFullFill());
        // 更新剩余的颜色点
        pixelImage.resetProgressCount(editImage.getTotalCount(), editImage.getRemainingCount());
        String packId = null;
        if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
            packId = LocalPackDataManager.getInstance().getImgPackId(pixelImage.getId());
            if (packId != null) {
                LocalPackDataManager.getInstance().updatePack(pixelImage, packId);
            }
        }
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(pixelImage, packId);
        if (editImage.isFullFill()) {
            ColorEffectsManager.getInstance().onImageComplete();
            ColoringPageAnalyze.finishByShowFrom(showFrom);
            ColoringPageAnalyze.finishByPicType(ColoringPageAnalyze.detectPicType(pixelImage));
            if (pixelImage.isGIF()) {
                ColoringPageAnalyze.finishPicTypeGif();
            }
            if (pixelImage.isRiddle()) {
                ColoringPageAnalyze.finishPicTypeMystery();
            }
            // 标记已完成图片
            UserTagAnalytics.incrementFinishCount(editImage.getId());
        }

        wrongClickTracker.recordWrong(!finish, editImageView.getSessionWrongClickCount());

        // Seconds spent in the editor, counting earlier resumed periods. For example, 30 s since
        // the last resume plus 90 000 ms accumulated adds (30 000 + 90 000) / 1000 = 120 s. Both
        // counters change only when the layer reports changes.
        if (resumeTime > 0) {
            int deltaTime = (int) ((System.currentTimeMillis() - resumeTime + accumulatedTime) / 1000);
            int totalTime = editImage.getFillTimes();
            int fillTotalTime = editImage.getTotalTime();
            if (editImageView.getEditLayer() != null && editImageView.getEditLayer().isChanged()) {
                editImage.setFillTimes(totalTime + 1);
                editImage.setTotalTime(fillTotalTime + deltaTime);
            }
        }

        // The preview is rendered only once the zoom reset finishes, so the mask matches the
        // zoomed-out image.
        editImageView.resetZoom(() -> showPreviewBitmap(finish));
    }

    /**
     * Called from onSaveInstanceState. It writes the same record update as saveProgress but does
     * not zoom, show a dialog or exit. The adapter being null means loadPixelImage has not built
     * the toolbar yet, so there is nothing to save.
     */
    private void saveProgressInBackground() {
        if (saving) {
            return;
        }
        if (colorListAdapter == null || !ContextUtils.isAlive(this)) {
            return;
        }

        pixelImage.setFullFill(editImage.isAllNumberFullFill());
        pixelImage.resetProgressCount(editImage.getTotalCount(), editImage.getRemainingCount());
        String packId = null;
        if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
            packId = LocalPackDataManager.getInstance().getImgPackId(pixelImage.getId());
            if (packId != null) {
                LocalPackDataManager.getInstance().updatePack(pixelImage, packId);
            }
        }
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(pixelImage, packId);

        // 没有修改过颜色的图片就不保存了，包括完成的
        if (colorListAdapter.isLoading() || (editImageView.getEditLayer() != null && editImageView.getEditLayer().isChanged())) {
            saving = true;
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapRenderer.render(editImage, true, editImageView.getAreaSetOnlyRight(), editImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE);
                    try {
                        //加个异常捕获，否则异常后无法走到后面的图片保存
                        IoUtils.writeString(
                                JsonUtils.toJson(editImageView.getAreaSetOnlyRight()),
                                new FileOutputStream(editImage.getFillAreaLocalStorageFile())
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BitmapUtils.saveAsPng(bitmap, editImage.getDisplayImageLocalStorageFile());
                    PixelImage.updateToHttpDAOById(App.application, editImage);
                    wrongClickTracker.recordWrong(false, editImageView.getSessionWrongClickCount());
                    saving = false;
                }
            }.start();
        }

    }

    /**
     * Zooms the editor in, then reports the maximum scale to the gesture handler so the zoom icon
     * and threshold flags update without waiting for a view callback.
     */
    private void resetZoom() {
        editImageView.zoomIn(null);
        gestureHandler.onScaleChanged(editImageView.getMaxScale());
    }

    /**
     * Resets the editor zoom, then 100 ms later reports the starting scale to the gesture handler
     * and runs the optional follow-up. The completion flow uses that follow-up to schedule hiding
     * the bottom panel.
     */
    private void resetZoomThen(Runnable r) {
        editImageView.resetZoom(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gestureHandler.onScaleChanged(gestureHandler.startScale);
                if (r != null) {
                    r.run();
                }
            }
        }, 100);
    }

    private void loadBannerAd() {
        AdManager.showBanner("editBanner", adBanner);
    }

    /**
     * Looks the banner container up again on every call, from onResume and after a purchase. VIP
     * users get it hidden. Others load the banner 400 ms later.
     */
    private void updateBannerAd() {
        adBanner = rootView.findViewById(R.id.adBanner);
        adBanner.setVisibility(PurchaseManager2.getInstance().isVip() ? View.GONE : View.VISIBLE);
        if (!PurchaseManager2.getInstance().isVip()) {
            adBanner.postDelayed(() -> loadBannerAd(), 400);
        }

    }

    /**
     * The arguments must carry "pixel_image" as JSON. onCreate also reads "transitionName",
     * "from", "from_extra", "isRestart" and "video_unlock" from them.
     */
    public static EditImageFragment newInstance(Bundle args) {
        EditImageFragment fragment = new EditImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        if (getArguments() != null) {
            pixelImage = JsonUtils.fromJson(getArguments().getString("pixel_image"), PixelImage.class);
            transitionName = getArguments().getString("transitionName");
            fromSource = getArguments().getString("from");
            fromExtra = getArguments().getString("from_extra");
            isRestart = getArguments().getBoolean("isRestart");
            hasVideoUnlock = getArguments().getBoolean("video_unlock", false);
            isSpecialPaint = pixelImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE;
        }
        useColorProgress2 = BitColorABTestManager.getInstance().newProgress();
        // The rewarded video and web view preloads run while touch blocking is set off, and
        // blocking is set on again right after.
        AdWindowHelper.setTouchBlocked(getActivity(), false);
        AdManager.preload("rewardVideo");
        App.preloadWebView(getActivity(), false);
        AdWindowHelper.setTouchBlocked(getActivity(), true);
        longPressHelper = new LongPressGuide();
        lastAdTime = System.currentTimeMillis();

        // The double-click guide shows only when its A/B test is on and the one-time preference
        // has not been cleared. showDoubleClickGuide clears it after the first showing.
        if (!BitColorABTestManager.getInstance().doubleClkGuide()) {
            doubleClickGuideEnabled = false;
        } else {
            doubleClickGuideEnabled = PreferenceUtils.getBoolean2("key_show_double_click_guide", true);
        }
        showFrom = ColoringPageAnalyze.resolveShowFrom(pixelImage, fromSource, fromExtra, isRestart);
        ColoringPageAnalyze.showFromEvent(showFrom);
        ColoringPageAnalyze.showPicTypeEvent(ColoringPageAnalyze.detectPicType(pixelImage));
        if (pixelImage.isGIF()) {
            ColoringPageAnalyze.showPicTypeGif();
        }
        if (pixelImage.isRiddle()) {
            ColoringPageAnalyze.showPicTypeMystery();
        }
        if (isRestart) {
            StatsManager.getInstance().flush(pixelImage.getIdForEvent());
        }
        wrongClickTracker = new PicClickWrongRecorder(pixelImage.getId());
        riddleAnim = new ClickCounter();
        progressTipController = new PendingCounter();
        // Riddle images never auto-magnify on first touch. Other images follow the A/B switch.
        if (pixelImage.isRiddle()) {
            autoMagnify = false;
        } else {
            autoMagnify = BitColorABTestManager.getInstance().autoMagnify2();
        }
        isRiddleMode = InfinityHintHelper.shouldShowInfinityHint();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so event handlers run only while the
        // view hierarchy exists.
        EventBus.getDefault().register(this);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_edit_image, container, false);
        maskImage = rootView.findViewById(R.id.imageMask);
        doubleClickGuideView = rootView.findViewById(R.id.view_double_click_point);
        colorEffectGuideView = rootView.findViewById(R.id.view_color_effect_guide);
        loadingView = rootView.findViewById(R.id.view_edit_loading);
        colorProgress = rootView.findViewById(R.id.color_progress);
        colorProgress2 = rootView.findViewById(R.id.color_progress_2);
        combAnimView = rootView.findViewById(R.id.comb_anim_view);

        maskImage.setTransitionName(transitionName);
        maskImage.setImageDrawable(placeholderDrawable);
        // Entry work is delayed 400 ms after inflation. initEditPage reads loadingView, which is
        // looked up just above, and the handler it uses was created in onCreate.
        rootView.postDelayed(() -> initEditPage(), 400);

        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        resetSingleFillMode();
        mTimer = new ScaleHintScheduler(handler, rootView.findViewById(R.id.tipViewNew));
        EnergyView energyView = rootView.findViewById(R.id.energy_view);
        energyController = new EnergyBallController(this, handler, energyView);
        maskController = new app.popup.LongPressGuide(this, rootView);
        // 初始化大炸弹动画
        if (energyController.isEnabled()) {
            energyBombImage = rootView.findViewById(R.id.energy_bomb_lottie);
            energyBombImage.setScaleType(ImageView.ScaleType.FIT_XY);
            energyBombImage.setImageResource(R.drawable.img_bomb_anim);
            energyBombFrame = rootView.findViewById(R.id.energy_bomb_lottie_frame);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        if (maskController != null && maskController.isShowing()) {
            maskController.hide();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mTimer != null) {
            mTimer.stop();
        }
        if (riddleProgressAnim != null) {
            riddleProgressAnim.cancelAnimations();
        }
        ScheduledHintManager.getInstance().setListener(null);
        placeholderDrawable = null;
        EventBus.getDefault().unregister(this);

        if (animController != null) {
            animController.cancelAnimation();
        }
        energyController.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs from loadPixelImage after editImage is set and its color list generated, because the
     * color adapter is built from editImage and pixelImage.
     */
    private void initToolbar() {
        zoomButton = contentLayout.findViewById(R.id.zoomToSmall);
        zoomButton.setOnClickListener(v -> onZoomClicked(v));

        rootView.findViewById(R.id.toolsContainerNew).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.toolsContainerGoneSpace).setVisibility(View.VISIBLE);
        bucketView = rootView.findViewById(R.id.bucketViewNew);
        tipView = rootView.findViewById(R.id.tipViewNew);
        bombView = rootView.findViewById(R.id.bombViewNew);
        tipTimeText = rootView.findViewById(R.id.tvTipTime);
        tipView.setVisibility(View.VISIBLE);


        // Only while the scheduled-hint countdown runs, the tip button shows the remaining time
        // instead of its circle. onDestroyView removes the listener.
        if (ScheduledHintManager.getInstance().isRunning()) {
            tipTimeText.setVisibility(View.VISIBLE);
            tipView.setShowCircle(false);
            ScheduledHintManager.getInstance().setListener(new ScheduledHintManager.CountdownListener() {
                @Override
                public void onFinish() {
                    tipTimeText.setVisibility(View.GONE);
                    tipView.setShowCircle(true);
                }

                @Override
                public void onTick(long leftTime) {
                    String s = DateUtils2.formatTime(leftTime);
                    tipTimeText.setText(s);
                }
            });
        }

        // Logs a rewarded-video opportunity when any of the three item counts is exactly zero,
        // each defaulting to 2. Riddle mode is skipped because its hints are free.
        if (!isRiddleMode) {
            if (PreferenceUtils.getInt2("key_tip_count", 2) == 0 ||
                    PreferenceUtils.getInt2("key_bucket_count", 2) == 0
                    || PreferenceUtils.getInt2("key_bomb_count", 2) == 0) {
                AdManager.trackRewardShow(adShowId, "rewardVideo", "void");
            }
        }

        bucketView.setSoundEffectsEnabled(false);
        tipView.setSoundEffectsEnabled(false);
        bombView.setSoundEffectsEnabled(false);
        // Each tool view gets a fixed mode. onBucketCountChangedEvent reapplies the same three
        // values.
        bucketView.setMode(1);
        tipView.setMode(2);
        bombView.setMode(3);
        View.OnClickListener clickListener = v -> onGoodsClicked(v);
        bucketView.setOnClickListener(clickListener);
        tipView.setOnClickListener(clickListener);
        bombView.setOnClickListener(clickListener);
        colorList = bottomLayout.findViewById(R.id.recyclerView);
        colorListAdapter = new ColorAdapter(fromSource, isRestart);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(linearLayoutManager);
        // Outer items get 17 dp, and each gap is 9 dp. With three items: item 0 has left 17 and
        // right 9, item 1 has left 0 and right 9, item 2 has left 0 and right 17.
        int m = DensityUtils.dp2px(App.application, 17f);
        colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.left = position == 0 ? m : 0;
                outRect.right = position == parent.getAdapter().getItemCount() - 1 ? m : DensityUtils.dp2px(App.application, 9f);
            }
        });
        colorListAdapter.setImages(editImage, pixelImage);
        colorList.setAdapter(colorListAdapter);
        colorList.getRecycledViewPool().setMaxRecycledViews(9999, 20);
        ((androidx.recyclerview.widget.SimpleItemAnimator) colorList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Starts the panel off-screen by twice its height and slides it up over 600 ms.
        // hideBottomPanel reverses this later.
        bottomLayout.setTranslationY(bottomLayout.getHeight() * 2);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().translationY(0).setDuration(600).start();
    }

    /**
     * Builds the effect button, the back button and the reward animation controller.
     * animController must exist before loadPixelImage calls bind on it, and hasColorEffect must be
     * set before playColorEffectGuide can run.
     */
    private void initEffectButtons() {
        View.OnClickListener clickListener = v -> onToolClicked(v);
        effectButton = rootView.findViewById(R.id.effect);
        effectLottie = rootView.findViewById(R.id.effect_lottie);
        if (!BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            effectButton.setVisibility(View.GONE);
        } else {
            hasColorEffect = true;
            effectButton.setOnClickListener(clickListener);
            ColorEffect effect = ColorEffectsManager.getInstance().getSelectedEffect();
            if (effect != null) {
                effectButton.setImageBitmap(BitmapUtils.loadBitmap(effect.getEffectButtonIcon()));
            }
        }
        // 返回按钮
        contentLayout.findViewById(R.id.back).setOnClickListener(clickListener);

        LottieAnimationView animationView = rootView.findViewById(R.id.animation_view);
        animationView.setScaleX(0);
        animationView.setScaleY(0);
        animController = new RewardBox(animationView, rootView, pixelImage);
        playColorEffectGuide();
    }

    private void showHintPopup() {
        hintPopup = new InfiniteHintPopup(this);
        hintPopup.showHintAbove(tipView);
    }

    /**
     * Logging on the reward animation controller follows the started state: enabled here and
     * disabled in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (animController != null) {
            animController.enableLogging();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing this makes the next fill clear the stats item again, as onFillArea does after
        // the first fill.
        analyticsStarted = false;
        if (animController != null) {
            animController.disableLogging();
        }
        StatsManager.getInstance().flushIfDue(pixelImage.getIdForEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.pause();
        }
        if (resumeTime > 0) {
            // Adds the time since the last resume, so saveProgress can count only foreground time.
            accumulatedTime += (System.currentTimeMillis() - resumeTime);
        }
        AdManager.hideBanner("editBanner");
        if (longPressHelper.isShowing) {
            longPressHelper.dismissGuide();
            EventLogger.logEventWithParams("long_press_finger", "action", "back_ground");
        }
        energyController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the foreground clock. The effect icon is reloaded so that a selection made in
        // ColorEffectsActivity shows on return.
        resumeTime = System.currentTimeMillis();
        updateBannerAd();
        if (mTimer != null) {
            mTimer.resume();
        }
        if (effectButton != null && effectButton.getVisibility() != View.GONE) {
            ColorEffect effect = ColorEffectsManager.getInstance().getSelectedEffect();
            if (effect != null) {
                effectButton.setImageBitmap(BitmapUtils.loadBitmap(effect.getEffectButtonIcon()));
            }
        }
        energyController.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves in the background without leaving the page.
        saveProgressInBackground();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleFillColorEvent(NumberFilledEvent event) {
        if (colorListAdapter != null && editImageView.isMoveAllowed()) {
            for (int i = 0; i < colorListAdapter.getItemCount(); i++) {
                PixelColor color = (PixelColor) colorListAdapter.getColors().get(i);
                if (color.getTipNumber() == event.data) {
                    colorListAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Called on entry without an ad, when the entry ad closes and from initEffectButtons. It runs
     * only once all three conditions hold. The guide view hides itself after 7 seconds if it is
     * still visible.
     */
    private void playColorEffectGuide() {
        if (hasColorEffect && enterAllowed && ColorEffectsManager.getInstance().isShowGuide()) {
            colorEffectGuideView.setVisibility(View.VISIBLE);

            ColorEffectsManager.getInstance().setShowGuide();

            colorEffectGuideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (colorEffectGuideView.getVisibility() == View.VISIBLE) {
                        colorEffectGuideView.setVisibility(View.GONE);
                    }
                }
            }, 7000);

            com.airbnb.lottie.LottieComposition composition = com.airbnb.lottie.LottieCompositionFactory.fromRawResSync(App.application,
                    R.raw.color_effect_guide).getValue();
            if (composition != null) {
                effectLottie.setComposition(composition);
            }

            // Animates from 0 to 2 over 1600 ms and repeats twice, three runs in all. 0 to 0.5
            // grows the button from 1.0 to 1.2, and 0.5 to 1 shrinks it back. 1 to 2 plays the
            // Lottie from 0 to 1. For example, 0.25 gives scale 1.1, 0.75 gives 1.2 - 0.25 × 0.4 =
            // 1.1, and 1.5 gives progress 0.5.
            ValueAnimator colorAnimation = ValueAnimator.ofFloat(2);
            colorAnimation.setDuration(1600);
            colorAnimation.setRepeatCount(2);

            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (effectButton == null || effectLottie == null) {
                        return;
                    }
                    float value = (float) animator.getAnimatedValue();
                    if (value <= 0.5) {
                        float scale = value * 2f * 0.2f + 1f;
                        effectButton.setScaleY(scale);
                        effectButton.setScaleX(scale);
                        effectLottie.setVisibility(View.GONE);
                    } else if (value <= 1) {
                        float scale = 1.2f - (value - 0.5f) * 2f * 0.2f;
                        effectButton.setScaleY(scale);
                        effectButton.setScaleX(scale);
                        effectLottie.setVisibility(View.GONE);
                    } else if (value < 2) {
                        value = value - 1;
                        effectLottie.setProgress(value);
                        effectLottie.setVisibility(View.VISIBLE);
                    } else {
                        effectLottie.setVisibility(View.GONE);
                    }
                }
            });
            colorAnimation.start();
        }
    }

    /**
     * Auto zoom on first touch. It finds the nearest unfilled area to the touch and animates to
     * 40% of the maximum scale there. With no candidate, it zooms on the touch point itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageFirstTouchEvent(FloatPairHolder event) {
        if (!autoMagnify) {
            return;
        }
        List<FillArea> fillAreaList = editImageView.getEditLayer().getFilledAreas();
        // The cast applies before the integer division, so image coordinates become cell indices.
        // For example, 130.7 with a side length of 20 gives 130 / 20 = 6.
        int x = (int) event.scaleX / editImage.getBackgroundSideLength();
        int y = (int) event.scaleY / editImage.getBackgroundSideLength();
        FillArea target = null;
        // Halving the maximum keeps dx² + dy² from overflowing before the first candidate is
        // found. Each single-axis check skips areas that are already farther than the best so far.
        int d2 = Integer.MAX_VALUE >> 1;
        // 找到离触点最近的未填充区域
        for (FillArea fa_ : fillAreaList) {
            if (editImage.isFilled(fa_.x, fa_.y)) {
                continue;
            }
            int dx = fa_.x - x;
            if (dx * dx > d2) {
                continue;
            }

            int dy = fa_.y - y;
            if (dy * dy > d2) {
                continue;
            }

            if (dx * dx + dy * dy < d2) {
                d2 = dx * dx + dy * dy;
                target = fa_;
            }
        }

        // Zooms to 40% of the maximum scale. The target point is the cell's top-left corner in
        // image pixels, not its center, and setCentered(false) keeps that point under the touch.
        final float nextScale = editImageView.getMaxScale() * 0.4f;
        if (target != null) {
            editImageView.animateScaleTo(
                    nextScale,
                    new PointF(target.x * editImage.getBackgroundSideLength(), target.y * editImage.getBackgroundSideLength())
            ).setDuration(400).setCentered(false).start();
        } else {
            editImageView.animateScaleTo(
                    nextScale,
                    new PointF(event.scaleX, event.scaleY)
            ).setDuration(400).setCentered(false).start();
        }
        editImageView.setDisableSingleMove(false);
        ColoringPageAnalyze.firstClickZoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editGuidLongPressPlayEvent(AutoZoomEndEvent event) {
        // When an AutoZoomEndEvent arrives, the long-press guide is shown over the editor.
        longPressHelper.showLongPressGuide(rootView, editImageView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditColorChangedEvent(PixelColorHolder event) {
        if (longPressHelper.isShowing) {
            EventLogger.logEventWithParams("long_press_finger", "action", "change_color");
            longPressHelper.dismissGuide();
        }
        PixelColor color = colorListAdapter.selectNearest(event.color);
        if (color == null) {
            return;
        }

        editImageView.setCurColor(color.getLastColor());
        editImageView.setTipNumber(color.getTipNumber());
        FillLayer.firstFillHint = true;
        editImageView.highlightNumber(color.getTipNumber());
        editImageView.setTouchMode(0);
        LinearLayoutManager rlm = (LinearLayoutManager) colorList.getLayoutManager();
        int idx = colorListAdapter.indexOfTip(color.getTipNumber());
        View center = rlm.findViewByPosition(idx);
        // Puts the item's left edge 22 dp left of the screen center. On a 1080 px screen at
        // density 3 that is 540 - 66 = 474. A visible row scrolls smoothly by its left edge minus
        // 474. A row that is not laid out is jumped to with that offset.
        int centerOffset = DisplayUtils.getScreenWidth(App.application) / 2 - DensityUtils.dp2px(App.application, 22f);

        if (center != null) {
            colorList.smoothScrollBy(center.getLeft() - centerOffset, 0);
        } else {
            rlm.scrollToPositionWithOffset(idx, centerOffset);
        }
    }

    private void resetSingleFillMode() {
        singleFillMode = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouchModeChangedEvent(IndexHolder event) {
        bucketView.setCheckState(editImageView.isBucketMode());
        bombView.setCheckState(editImageView.isBombMode());
        boolean shouldSelectedTip = !bucketView.isChecked() && !bombView.isChecked();
        shouldSelectedTip = shouldSelectedTip && !editImage.isFullFillByNumber(editImageView.getCurNumber());
        tipView.setCheckState(shouldSelectedTip);

        // 切换当前点击颜色
        if (tipView.isChecked()) {
            // The tip number is pushed back to the editor only when the adapter could restore a
            // selection.
            if (colorListAdapter.restoreSelection()) {
                if (colorListAdapter.getSelectedColor() != null) {
                    editImageView.setTipNumber(colorListAdapter.getSelectedColor().getTipNumber());
                }
                tipView.setCheckState(true);
            }
        } else {
            editImageView.setTipNumber(-1);
            colorListAdapter.clearSelection();
        }
    }

    private void refreshBombPosition() {
        // BombSpotFinder fills ret with a cell position when one exists. The drain animation plays
        // whether or not a spot was found.
        int[] ret = new int[2];
        if (BombSpotFinder.findNearestBombable(editImageView, editImage, ret)) {
            editImageView.setBombPosition(ret[0], ret[1]);
            editImageView.invalidate();
        }
        energyController.playDrainAnimation();
    }

    private void showEnergyBombEffect(int row, int col) {
        // The bomb image is 200 dp scaled by 30% of the zoom. At density 3 and zoom 2 that is 600
        // × 0.6 = 360 px with radius 180. The margins center it on the mapped cell center,
        // (row·len + len/2, col·len + len/2).
        float imgSize = getResources().getDisplayMetrics().density * 200;
        float scale = editImageView.getScale();
        int size = (int) (imgSize * (scale * 0.3f));
        int radius = size / 2;
        int len = editImage.getBackgroundSideLength();
        int x = row * len + len / 2;
        int y = col * len + len / 2;
        PointF offset = new PointF();
        editImageView.mapToView(x, y, offset);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) energyBombImage.getLayoutParams();
        layoutParams.topMargin = (int) offset.y - radius;
        layoutParams.leftMargin = (int) offset.x - radius;
        layoutParams.width = size;
        layoutParams.height = size;
        energyBombImage.setLayoutParams(layoutParams);
        energyBombFrame.setVisibility(View.VISIBLE);
        Animation animation = HintAnimations.createHintAnimation(size);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the frame's layout in place for the next bomb.
                energyBombFrame.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        energyBombImage.startAnimation(animation);
    }

    private void exitPage() {
        try {
            if (getActivity() != null) {
                // A complete image, or a source other than the daily or square lists, finishes the
                // activity and first posts FullFillEvent if complete. An unfinished image from
                // those two lists goes through the activity's back handling instead. Any exception
                // is only logged.
                if (pixelImage.isFullFill() || (!"daily_list".equals(fromSource) && !"square_list".equals(fromSource))) {
                    if (pixelImage.isFullFill()) {
                        EventBus.getDefault().post(new FullFillEvent());
                    }
                    getActivity().finish();
                } else {
                    getActivity().onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberFillFinishedEvent(SizeHolder event) {
        EventLogger.logEventWithParams("color_number_finished", "number", String.valueOf(editImageView.getCurNumber()));
        if (singleFillMode) {
            colorListAdapter.removeAndSelectNext(new PixelColor(event.width, event.height), false);
        } else {
            boolean canChange = editImageView.isMoveAllowed();
            colorListAdapter.removeAndSelectNext(new PixelColor(event.width, event.height), canChange);
        }
        MusicPlayer.getInstance().playRaw(R.raw.color_complete);
        VibrationHelper.getInstance().vibrateMedium();
        // When every number is complete, the page stops the tip timer, hides the tools, updates
        // the daily and analytics counters, then zooms out. That leads to scheduleHideBottom,
        // hideBottomPanel, saveProgress(false) and finally openFullScreen.
        if (editImage.isAllNumberFullFill()) {
            ScaleHintScheduler scaleHintScheduler = this.mTimer;
            if (scaleHintScheduler != null) {
                scaleHintScheduler.stop();
            }
            rootView.findViewById(R.id.toolsContainerNew).setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            DailyRewardManager.getInstance().incrementTodayPicCount();
            DailyTaskManager.getInstance().onPixelFinished(editImage.getId(), editImage.isDaily());
            if (editImage.isDaily()) {
                DailyManager.instance.markImageFilled(editImage.getId());
            }
            AnalyticsTracker.getInstance().onImageFinished(editImage.getPaintType(), editImage.getId());
            editImageView.onAllFinished();
            PreferenceUtils.putBoolean2("key_edit_first_image", true);
            PicCostTracker.reportCostsAsync(editImage.getId());
            if (!isSpecialPaint) {
                DailyPuzzle.onImageFinished();
            }
            resetZoomThen(() -> scheduleHideBottom());
            PreferenceUtils.putBoolean2("key_full_fill_image", true);
            tipView.setCheckState(false);
            bucketView.setCheckState(false);
            tipView.setEnabled(false);
            bucketView.setEnabled(false);
            StatsManager.getInstance().recordCostTime("pic_finish", "end_coloring", pixelImage.getIdForEvent());
            StatsManager.getInstance().flushIfDue(pixelImage.getIdForEvent());
            StatsManager.getInstance().recordCostTime("pic_cost_time", pixelImage.getIdForEvent(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnergyStateChange(EnergyStateEvent countHolder) {
        if (countHolder.count == 2) {
            ColoringPageAnalyze.rainbowBombGot();
            if (energyController.bombCount == 0) {
                editImageView.placeBomb();
            } else {
                // 延迟刷新炸弹位置
                editImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshBombPosition();
                    }
                }, 300);
            }
        }
    }

    /**
     * Receives the count from LongPressTracker, set up in loadPixelImage, and passes it to the
     * mask controller.
     */
    private void onEnergyProgress(int progress) {
        maskController.show(progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDoubleClickGuide(ColorSelectedEvent event) {
        if (doubleClickGuideEnabled) {
            doubleClickGuideView.setVisibility(View.VISIBLE);
            showDoubleClickHint();
            PreferenceUtils.putBoolean2("key_show_double_click_guide", false);
            doubleClickGuideEnabled = false;
        }
    }

    /**
     * Read-and-clear on a preference. It returns true only the first time across sessions and
     * false afterwards.
     */
    public static boolean consumeFirstRiddle() {
        boolean ret = PreferenceUtils.getBoolean2("edit_first_riddle", true);
        if (ret) {
            PreferenceUtils.putBoolean2("edit_first_riddle", false);
        }
        return ret;
    }

    private void playRiddleHintAnimation() {
        // Zooms to the editor's riddle scale over 1.2 s and unlocks single-finger moves.
        editImageView.animateScale(editImageView.getRiddleHiddenScale())
                .setCentered(true).setDuration(1200).start();
        editImageView.setDisableSingleMove(false);
    }

    /**
     * Runs after loading when no guide dialog was shown, or from onEditGuideDoneEvent once the
     * dialog finishes. The infinite-hint popup appears once, 100 ms later, and is dismissed after
     * 10 s.
     */
    private void onGuideReady(boolean firstEntrance) {
        if (isRiddleMode && !InfinityHintHelper.isInfinityGuideShown()) {
            InfinityHintHelper.setInfinityGuideShown();
            handler.postDelayed(() -> showHintPopup(), 100);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissHintPopup();
                }
            }, 10000);
        }

        if (energyController != null) {
            energyController.showGuideIfNeeded(this);
        }
    }

    /**
     * Called from onImageReady. While the entry ad still blocks entry, the request is stored and
     * the ad-close callback retries it. The first-riddle preference is consumed only when the
     * image is a riddle and entry is allowed.
     */
    private void tryRiddleHint() {
        if (enterAllowed) {
            if (pixelImage.isRiddle() && consumeFirstRiddle()) {
                handler.post(() -> playRiddleHintAnimation());
            }
        } else {
            pendingRiddleHint = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditGuideDoneEvent(EditGuideDoneEvent event) {
        animController.bind(this, hostActivity);
        onGuideReady(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnergyBombUse(EnergyBombEvent event) {
        int type = event.type;
        if (type == 1) {
            ColoringPageAnalyze.rainbowBombUse();
            energyController.onBombTriggered();
            showEnergyBombEffect(event.x, event.y);
        } else if (type == 2) {
            energyController.resetAfterAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for animController.bind.
        hostActivity = (Activity) context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent event) {
        if (PurchaseManager2.getInstance().isVip()) {
            if (bucketView != null) {
                bucketView.invalidate();
            }
            if (tipView != null) {
                tipView.invalidate();
            }

        }
        updateBannerAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColorEffectSelectEvent(ColorEffectHolder event) {
        if (editImageView != null) {
            editImageView.refreshEffect();
        }
    }

    /**
     * Reached from saveImageAsync when finish is false. It passes the editor's current size to the
     * share page, then closes this page.
     */
    private void openFullScreen() {
        FullActivity.EditImageDimen dimen = new FullActivity.EditImageDimen();
        dimen.width = editImageView.getWidth();
        dimen.height = editImageView.getHeight();

        // 全屏，加上原始数据
        FullActivity.startShare(getActivity(), pixelImage, isRestart, fromSource, 0, true, dimen);
        exitPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeColorShowAd(ChangeColorRequestEvent event) {
        long cur = System.currentTimeMillis();
        // At most one color-change interstitial every 120 000 ms. For example, an ad shown at 0
        // blocks requests until just after 2 minutes. lastAdTime moves only when an ad actually
        // shows.
        if (cur - lastAdTime > 2 * 60 * 1000) {
            EventLogger.logEventWithParams("change_edit_ready", "id", pixelImage.getId());
            AdManager.showInterstitialAd("changeEdit", "switch_color", new AdListener() {
                @Override
                public void onAdShow(String placement) {
                    lastAdTime = System.currentTimeMillis();
                }
            }, pixelImage.getIdForEvent());
        }
    }

    private void dismissHintPopup() {
        // Dismisses and forgets the popup only while the fragment is alive. A dead fragment keeps
        // its reference.
        if (ContextUtils.isAlive(this)) {
            PopupWindow popup = hintPopup;
            if (popup != null) {
                popup.dismiss();
                hintPopup = null;
            }
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Consumes the back key and starts a save that then leaves the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveProgress(true);
            return true;
        }
        return super.onKey(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(FinishEvent event) {
        ColoringPageAnalyze.clickBack();
        exitPage();
    }

    private void showDoubleClickHint() {
        // Hides the double-click guide after 5 seconds unless something else already hid it.
        doubleClickGuideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doubleClickGuideView.getVisibility() == View.VISIBLE) {
                    doubleClickGuideView.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    /**
     * Shared by both load paths. It binds the image to the editor and toolbar, marks the page
     * loaded and sets up the progress display. A null image only reports a failed entry.
     */
    private void loadPixelImage(PixelImage image) {
        if (ContextUtils.isAlive(this) && image != null) {
            boolean dialogShowed = false;
            // New users who have not finished the guide see the edit guide dialog. onGuideReady
            // then waits for EditGuideDoneEvent.
            if (!PreferenceUtils.getBoolean2("key_new_user_edit_guide", false) && !UserStatus.isGuideDone()) {
                infoDialog = LongPressGuide.showEditGuideDialog(getActivity(), false);
                dialogShowed = true;
            }
            adShowId = AdManager.getAdSessionId();
            image.adShowId = adShowId;
            editImage = image;

            // 初始化颜色集合信息
            editImage.generateColorList();
            initEffectButtons();
            initToolbar();

            initialRemaining = editImage.getRemainingCount();

            // 初始化编辑点击手势处理
            touchHelper = LongPressTracker.create(
                    count -> onEnergyProgress(count),
                    combAnimView
            );

            try {
                editImageView = rootView.findViewById(R.id.image);
                editImageView.setDisableSingleMove(true);

                editImageView.setupImage(
                        editImage, gestureHandler, touchHelper
                );

                PixelColor curColor = colorListAdapter.getSelectedColor();
                editImageView.setCurColor(curColor.getLastColor());
                editImageView.setTipNumber(curColor.getTipNumber());

            } catch (Exception e) {
                e.printStackTrace();
                return;
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
            hidePreviewImage();
            EventLogger.logSimpleEvent("edit_loaded");

            animController.bind(this, hostActivity);
            tipView.setCheckState(true);
            if (isRiddleMode) {
                tipView.setShowInfinite(true);
            }
            pageLoaded = true;

            // 进度条
            final int total = editImage.getTotalCount();
            if (!useColorProgress2) {
                colorProgress.setMax(total);
                final int progress = total - editImage.getRemainingCount();
                colorProgress.setProgress(total - editImage.getRemainingCount());
                if (progress == 0) {
                    colorProgress.setVisibility(View.GONE);
                } else {
                    colorProgress.setVisibility(View.VISIBLE);
                }
                riddleProgressAnim = null;
            } else {
                final int progress = total - editImage.getRemainingCount();
                colorProgress2.updateProgress(editImage.getRemainingCount(), editImage.getTotalCount());
                if (progress == 0) {
                    colorProgress2.setVisibility(View.GONE);
                } else {
                    colorProgress2.setVisibility(View.VISIBLE);
                }

                // Exists only with the second progress view. onProgressChangeEvent uses it only in
                // that same mode.
                riddleProgressAnim = new WonderfulBanner(rootView);
                if (progress != 0) {
                    float radio = progress / (float) editImage.getTotalCount();
                    riddleProgressAnim.setProgress(radio);
                }
            }

            if (!dialogShowed) {
                onGuideReady(false);
            }

            if (energyController != null) {
                energyController.updateVisibility();
            }
        } else if (image == null) {
            ColoringTimer.reportColoringEnter(false);
        }
    }

    private void saveImageAsync(boolean finish, Bitmap bitmap) {
        // The two counters are flushed before the write starts.
        riddleAnim.flush();
        progressTipController.flush();

        // Writes the files on an io thread and handles the result on the main thread. Scene images
        // also post a PixelSnapshot carrying the preview and the progress. A complete scene is
        // stored with 0 remaining.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> saveImageFiles(bitmap, s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean ret) {
                        if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
                            PixelSnapshot snapshot = new PixelSnapshot();
                            snapshot.title = editImage.getId();
                            snapshot.preview = bitmap;
                            if (editImage.isFullFill()) {
                                pixelImage.resetProgressCount(editImage.getTotalCount(), 0);
                            } else {
                                pixelImage.resetProgressCount(editImage.getTotalCount(), editImage.getRemainingCount());
                            }
                            pixelImage.setEffectColors(null);
                            snapshot.image = pixelImage;
                            snapshot.order = initialRemaining - pixelImage.getRemainingCount();
                            EventBus.getDefault().post(snapshot);
                        }
                        // Assigns the false returned by saveImageFiles, which unlocks saving.
                        saving = ret;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        RateUsDialog.onImageFilled(pixelImage);
                        // finish=false comes from the completion flow and opens the share page.
                        // Otherwise either a rate event or a TextHolder with the event id is
                        // posted before the page exits.
                        if (!finish) {
                            openFullScreen();
                        } else if (!RateUsDialog.shouldShowRate(null)) {
                            EventBus.getDefault().post(new TextHolder(pixelImage.getIdForEvent()));
                            exitPage();
                        } else {
                            EventBus.getDefault().post(new ShowRateEvent());
                            exitPage();
                        }
                    }
                });
    }

    /**
     * Immutable wrapper for the color remembered while a bucket or bomb tool is active.
     */
    private static class SelectedColorHolder {
        final PixelColor color;

        SelectedColorHolder(@NonNull PixelColor color) {
            this.color = color;
        }
    }

    /**
     * The "long_press" entry is added only for restarts. A missing test group is sent as the
     * string "null". "type" is set only for colored images: "cross" for cross stitch, otherwise
     * "color".
     */
    public static Bundle buildAnalyticsBundle(String id, String from, boolean longPress, PixelImage image) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("from", from);
        if (longPress) {
            bundle.putString("long_press", "restart");
        }
        if (image != null) {
            bundle.putString("category", image.getCurCategoryId());
            bundle.putString("day", String.valueOf(image.getUse_days()));
            String testGroupId = BitColorABTestManager.getInstance().getNewUserTest();
            bundle.putString("groupId", testGroupId == null ? "null" : testGroupId);
            if (image.isColored()) {
                bundle.putString("type", image.isCrossStitch() ? "cross" : "color");
            }
        }
        return bundle;
    }

    /**
     * Toggles the bucket or bomb tool. With none left and no VIP, it first offers the reward
     * dialog. Switching on remembers the list color and sets touch mode 1 for bucket or 2 for
     * bomb, even while the dialog is shown.
     */
    private void useGoods(boolean isBucket) {
        String event = "bucket_click";
        if (isBucket) {
            EventLogger.logEventWithParams("bucket_click", "id", pixelImage.getId());
        } else {
            EventLogger.logEventWithParams("bomb_click", "id", pixelImage.getId());
        }
        String key = isBucket ? "key_bucket_count" : "key_bomb_count";
        String source = isBucket ? "bucket_0" : "bomb_0";
        if (!isBucket) {
            event = "bomb_click";
        }
        String analyticsEventParamName = isBucket ? "bucket" : "bomb";
        // The A/B group goes to the bucket slot for buckets and to the bomb slot for bombs. For
        // group 3, a bucket calls useBucketItem(3, 0, true) and a bomb calls useBucketItem(0, 3,
        // false).
        int bitGroup = AppUtils.getBitColorAbGroup();
        int curGroup = isBucket ? bitGroup : 0;
        if (isBucket) {
            bitGroup = 0;
        }
        boolean play = false;
        EditGoodsView item = isBucket ? bucketView : bombView;
        int touchMode = isBucket ? 1 : 2;
        if (PreferenceUtils.getInt2(key, 2) <= 0 && !PurchaseManager2.getInstance().isVip()) {
            play = true;
            final int bombGroup = bitGroup;
            Bundle bundle = new Bundle();
            bundle.putString("network", String.valueOf(NetworkUtils.getNetworkType(getContext())));
            if (UnlockDialog.showRewardOrDialog(getActivity(), analyticsEventParamName, source, adShowId,
                    pixelImage, () -> useBucketItem(curGroup, bombGroup, isBucket))) {
                bundle.putString("click", "video");
            } else {
                bundle.putString("click", "no_video");
            }

            AdManager.logAdShow(event, bundle, adShowId, "rewardVideo", "reward", analyticsEventParamName);
        }
        // Switching the checked tool off returns to touch mode 0 and restores the remembered
        // color, but only when no reward dialog was shown.
        if (item.isChecked()) {
            if (!play) {
                editImageView.setTouchMode(0);
                if (selectedColorState != null) {
                    SelectedColorHolder holder = selectedColorState;
                    selectedColorState = null;
                    restoreSelectedColor(holder);
                }
            }
        } else {
            if (colorListAdapter.getSelectedColor() != null) {
                selectedColorState = new SelectedColorHolder(colorListAdapter.getSelectedColor());
            }
            editImageView.setTouchMode(touchMode);

            if (!play) {
                EventLogger.logEventWithParams(event, "click", "available");
            }
        }
    }

    private void restoreSelectedColor(@NonNull SelectedColorHolder holder) {
        // Posts the event instead of calling the handler, so onEditColorChangedEvent runs through
        // EventBus on the main thread.
        PixelColor color = colorListAdapter.selectNearest(holder.color);
        if (color != null) {
            EventBus.getDefault().post(new PixelColorHolder(color));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBucketCountChangedEvent(BucketCountChangedEvent event) {
        bucketView.setMode(1);
        tipView.setMode(2);
        bombView.setMode(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadingCompleted(ImageLoadedEvent event) {
        loadingView.setVisibility(View.GONE);
        PixelImage image = PixelImage.createFromHttpDAOById(getContext(), pixelImage.getId());
        loadPixelImage(image);
    }

    private void hidePreviewImage() {
        if (maskImage != null) {
            maskImage.setAlpha(0);
            maskImage.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChangeEvent(FillAreaHolder event) {
        if (mTimer != null) {
            mTimer.schedule();
        }
        if (useColorProgress2) {
            if (colorProgress2.getVisibility() != View.VISIBLE) {
                colorProgress2.setVisibility(View.VISIBLE);
            }

            colorProgress2.updateProgress(event.row, event.column);
            final float progressRate = (event.column - event.row) / (float) event.column;
            riddleProgressAnim.onProgressChanged(progressRate, colorProgress2);
        } else {
            if (colorProgress.getVisibility() != View.VISIBLE) {
                colorProgress.setVisibility(View.VISIBLE);
            }
            colorProgress.setProgress(event.column - event.row);
        }
        riddleAnim.increment();
        progressTipController.increment();
        energyController.advanceProgress();
    }

    /**
     * Hides the bottom panel after a 300 ms delay.
     */
    private void scheduleHideBottom() {
        contentLayout.postDelayed(() -> hideBottomPanel(), 300);
    }

    /**
     * Listener passed to the editor in setupImage. It handles fill, ready, long-press, scale and
     * touch-up callbacks against the fragment's state.
     */
    private class EditGestureHandler extends ZoomImageView.EventListener {
        /**
         * -1 means no scale has been reported yet. The first reported scale becomes the reference
         * for the 0.4 thresholds.
         */
        float startScale = -1;
        float lastScale;
        /**
         * Hysteresis flags around start + 0.4. Zooming in past it sets the grow flag, and zooming
         * out below it sets the shrink flag. Each can only be set again after the other has been
         * set.
         */
        boolean passedGrowThreshold;
        boolean passedShrinkThreshold;

        int fillCount;
        boolean rightColorFilled;
        boolean zoomingIn;

        /**
         * True while the plus icon is showing. The icon resource is set only when this changes.
         */
        boolean zoomIconMinus = false;

        @Override
        public void onFillArea(FillArea fillArea) {
            if (!rightColorFilled) {
                Bundle bundle = buildAnalyticsBundle(pixelImage.getId(), fromSource, isRestart, pixelImage);
                bundle.putBoolean("first_click", MainActivity.sCreated);
                if (MainActivity.sCreated) {
                    bundle.putInt("find_time", (int) ((System.currentTimeMillis() - App.getInitTime()) / 1000));
                    MainActivity.sCreated = false;
                }
                bundle.putString("category", pixelImage.getCurCategoryId());
                if (fillArea.isRightColor()) {
                    StatsManager.getInstance().recordCostTime("pic_finish", "start_coloring", pixelImage.getIdForEvent());
                    rightColorFilled = true;
                }
            }
            fillCount++;
            if (!analyticsStarted) {
                analyticsStarted = true;
                StatsManager.getInstance().clearItem(pixelImage.getIdForEvent());
            }
        }

        @Override
        public void onImageReady() {
            ColoringTimer.reportColoringEnter(true);
            hidePreviewImage();
            if (!isSpecialPaint) {
                DailyPuzzle.onImageShown(pixelImage);
            }
            tryRiddleHint();
        }

        @Override
        public void onLongPress() {
            if (longPressHelper.isShowing) {
                EventLogger.logEventWithParams("long_press_finger", "action", "long_press");
                longPressHelper.dismissGuide();
            }
        }

        @Override
        public void onScaleChanged(float scale) {
            if (startScale == -1) {
                startScale = scale;
                hidePreviewImage();
            } else {
                if (autoMagnify) {
                    autoMagnify = false;
                }
            }

            if (scale != lastScale) {
                zoomingIn = scale - lastScale > 0;
                if (zoomingIn) {
                    // With a start of 1.0, zooming in to 1.5 sets the grow flag. Zooming back out
                    // to 1.3 gives 0.3 < 0.4 and sets the shrink flag.
                    if (scale - startScale >= 0.4f && !passedGrowThreshold) {
                        passedGrowThreshold = true;
                        passedShrinkThreshold = false;
                    }
                } else {
                    if (scale - startScale < 0.4f && !passedShrinkThreshold) {
                        passedGrowThreshold = false;
                        passedShrinkThreshold = true;
                    }
                }
                if (scale > editImageView.getMaxScale() / 3f) {
                    if (zoomIconMinus) {
                        zoomButton.setImageResource(R.drawable.ic_zoom_new_minus);
                    }
                    zoomIconMinus = false;
                } else {
                    if (!zoomIconMinus) {
                        zoomButton.setImageResource(R.drawable.ic_zoom_new_plus);
                    }
                    zoomIconMinus = true;
                }
                // Single-finger moves unlock once the view leaves its starting scale.
                if (scale != startScale) {
                    editImageView.setDisableSingleMove(false);
                }
            }
            lastScale = scale;
        }

        @Override
        public void onTouchUp(MotionEvent event, boolean scaling) {
            if (scaling) {
                Bundle bundle = new Bundle();
                // Truncates to two decimals: 8.456 × 100 = 845, then 845 / 100 = 8.45. Whether
                // zoom-in or zoom-out is logged follows the direction of the last scale change.
                bundle.putString("zoom", String.valueOf((int) (editImageView.getMaxScale() * 100) / 100.0f));
                bundle.putString("current", String.valueOf((int) (editImageView.getScale() * 100) / 100.0f));
                if (zoomingIn) {
                    editImageView.logZoomIn(bundle);
                } else {
                    editImageView.logZoomOut(bundle);
                }
            }
        }
    }
}
