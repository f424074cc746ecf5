/*
 * Shows the finish dialog, which offers either the normal reward or a doubled reward after a
 * rewarded video, and limits how often per day it may be offered. show builds the dialog, stores
 * an ad session id in adPlacement, and keeps the watch button in step with ad readiness. Both
 * buttons go through onButtonClick, which uses the dialog and adPlacement set by show, so show
 * must run first. The watch path posts a MenuItem2 on EventBus whose callback grants the doubled
 * reward. Every path logs analytics.
 */
package popup;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.MenuItem2;
import com.minovex.sandbox.ui.share.widget.FillFinishWatchVideoButton;
import com.minovex.sandbox.utils.base.DensityUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import ads.AdListener;
import app.core2.EventLogger;
import dates.DateUtils2;
import app.reward.EditImageFragment;
import app.support.AppUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FinishDialog {
    /**
     * Set in show and null before it; onButtonClick dismisses it directly, so a click can only
     * arrive after show.
     */
    private MaterialDialog dialog;
    /**
     * The last button clicked, exposed through getClickedView; null until a button is clicked.
     */
    private View clickedView;
    private boolean watchClicked;// 观看广告
    private ImageView contentImage;
    /**
     * Ad session id taken in show and passed in the watch event, so the reward-show tracking and
     * the ad request share one id.
     */
    private String adPlacement;
    /**
     * Each true result also counts as one showing, so this should be called only when the dialog
     * will really be shown. For example, with finishRewardCount 2 on one day: the first call
     * stores count 1 and returns true, the second stores 2 and returns true, and the third fails 2
     * < 2 and returns false.
     */
    public static boolean shouldShowRewardDialog() {
        // 为0代表不拉起观看广告的弹窗
        int finishRewardCount = BitColorABTestManager.getInstance().finishRewardCount();
        if (finishRewardCount <= 0) {
            return false;
        }
        // 每天只会弹出 finishRewardCount 次
        String lastRecordTime = DateUtils2.getTodayString();
        SharedPreferences sp = App.application.getSharedPreferences("finish_dialog_record", Context.MODE_PRIVATE);
        String lastRecordTime2 = sp.getString("last_record_time", null);

        // 不是同一天, 直接赋默认值
        if (!lastRecordTime.equals(lastRecordTime2)) {
            // A missing stored date on first run also compares unequal, so it starts a fresh day
            // with this showing counted as 1.
            sp.edit().putInt("count", 1).putString("last_record_time", lastRecordTime).apply();
            return true;
        }

        // 是同一天, 判断次数
        int count = sp.getInt("count", 0);
        if (count < finishRewardCount) {
            sp.edit().putInt("count", count + 1).apply();
            return true;
        }
        return false;
    }

    private void onButtonClick(String id, int rewardCount, String stageId, boolean fromCommunity,
                               FillFinishWatchVideoButton rewardVedioBtn,View view) {
        // Any click closes the dialog and is remembered in clickedView; ids other than cancel and
        // watch do nothing more.
        dialog.dismiss();
        clickedView = view;
        int viewId = view.getId();
        if (viewId == R.id.cancel) {
            dismiss();
            // The normal path shows rewardCount (1 as passed from show) with toast type 6. Its
            // analytics add is_loading, which records whether the watch button was still disabled.
            AppUtils.showGetGoodsToast(rewardCount, rewardCount, rewardCount, 6);
            EventLogger.logEventWithParams("fill_finish_dialog_btn_click", "type", "normal");
            EventLogger.logEventAsync("src_finish_dialog", "action", "normal_click",
                    addLoadingExtra(EditImageFragment.buildAnalyticsBundle(id, stageId, fromCommunity, null), rewardVedioBtn));
        } else if (viewId == R.id.watch) {
            watchClicked = true;
            dismiss();
            // No reward is given here. The posted MenuItem2 carries a callback, and only when that
            // callback runs does giveDoubleReward show twice rewardCount. The event also carries
            // adPlacement and the picture id.
            EventBus.getDefault().post(new MenuItem2("fill_finish", adPlacement, id, () -> {
                giveDoubleReward(rewardCount);
            }));
            EventLogger.logEventWithParams("fill_finish_dialog_btn_click", "type", "double");
            EventLogger.logEventAsync("src_finish_dialog", "action", "double_click",
                    EditImageFragment.buildAnalyticsBundle(id, stageId, fromCommunity, null));
        }
    }

    public void dismiss() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public MaterialDialog show(Context context, String pid, String stageId, boolean fromCommunity) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_fill_finish, null, true);

        contentImage = root.findViewById(R.id.contentImage);
        contentImage.setImageResource(R.drawable.ic_double);
        FillFinishWatchVideoButton rewardVedioBtn = root.findViewById(R.id.watch);
        // A fresh session id is taken on every show, and reward-show tracking fires at once,
        // before the ad is known to be ready.
        adPlacement = AdManager.getAdSessionId();
        AdManager.trackRewardShow(adPlacement, "rewardVideo", "finish");
        View.OnClickListener onClickListener = v -> {
            onButtonClick(pid, 1, stageId, fromCommunity, rewardVedioBtn,v);
        };
        rewardVedioBtn.setOnClickListener(onClickListener);
        root.findViewById(R.id.cancel).setOnClickListener(onClickListener);
        boolean isAdReady = AdManager.isAdReady("rewardVideo", "rewardVideo");
        // The button first reflects current readiness. When no ad is ready, a load is started, and
        // both its callback and a polling loop update the button later.
        rewardVedioBtn.updateState(isAdReady,false);

        if(!isAdReady){
            // 广告没加载好的时候
            AdManager.loadAd("rewardVideo",  new AdListener() {

                private void updateButtonState(FillFinishWatchVideoButton button){
                    boolean isAdReady = AdManager.isAdReady("rewardVideo", "rewardVideo");
                    button.updateState(isAdReady,false);
                }

                @Override
                public void onAdLoaded(String placementId) {
                    // onAdLoaded may arrive off the main thread, so in that case the update is
                    // posted to the button and runs on the UI thread; on the main thread it is
                    // applied directly.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        rewardVedioBtn.post(()->{
                            updateButtonState(rewardVedioBtn);
                        });
                    } else {
                        boolean isAdReady = AdManager.isAdReady("rewardVideo", "rewardVideo");
                        rewardVedioBtn.updateState(isAdReady,false);
                    }
                }

            });

            // 每秒检查一次广告是否就绪, 就绪后启用按钮
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isAdReady = AdManager.isAdReady("rewardVideo", "rewardVideo");
                    if (!isAdReady) {
                        // Re-posts itself every 1000ms until an ad is ready, then updates the
                        // button with true as the second argument, where the other updates pass
                        // false.
                        root.postDelayed(this, 1000);
                    } else {
                        rewardVedioBtn.updateState(isAdReady,true);
                    }
                }
            }, 1000);
        }

        EventLogger.logSimpleEvent("fill_finish_dialog_show");
        EventLogger.logEventAsync("src_finish_dialog", "action", "show",
                addLoadingExtra(EditImageFragment.buildAnalyticsBundle(pid, stageId, fromCommunity, null),rewardVedioBtn));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.customView(root, false);

        builder.autoDismiss(true);

        dialog = builder.build();
        GradientDrawable background = new GradientDrawable();
        float dp8 = DensityUtils.dpToPx(App.application, 8f);
        background.setCornerRadius(dp8);
        background.setColor(0xffffffff);
        // Cancelling only logs an analytics event; no reward toast is shown on this path.
        dialog.setOnCancelListener(di -> {
            onCancel(pid, stageId, fromCommunity,rewardVedioBtn,di);
        });
        // A white drawable with 8dp rounded corners replaces the window's default background.
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.getWindow().setWindowAnimations(R.style.FillFinishDialogStyle);
        // The flag is passed as its own mask, so only FLAG_NOT_FOCUSABLE changes and the dialog
        // window does not take key input focus.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        dialog.show();

        return dialog;
    }

    private Bundle addLoadingExtra(Bundle extras, FillFinishWatchVideoButton rewardVedioBtn){
        // Stored as the string "true" or "false", true while the watch button is disabled.
        boolean loading = !rewardVedioBtn.isEnabled();
        extras.putString("is_loading", String.valueOf(loading));
        return extras;
    }

    private static void giveDoubleReward(int rewardCount) {
        // For example, rewardCount 1 shows 2, with toast type 5 instead of the normal path's 6.
        int finalRewardCount = rewardCount * 2;
        AppUtils.showGetGoodsToast(finalRewardCount, finalRewardCount, finalRewardCount, 5);
    }

    private void onCancel(String id, String stageId, boolean fromCommunity,FillFinishWatchVideoButton rewardVedioBtn,DialogInterface d) {
        EventLogger.logEventAsync("src_finish_dialog", "action", "cancel",
                addLoadingExtra(EditImageFragment.buildAnalyticsBundle(id, stageId, fromCommunity, null),rewardVedioBtn));
    }

    public View getClickedView() {
        return clickedView;
    }
}
