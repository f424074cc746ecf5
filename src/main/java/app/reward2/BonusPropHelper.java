/*
 * Decides whether to offer a rewarded-video bonus prop, shows the offer dialog, and grants the
 * prop once the ad has rewarded. showBonusDialog runs a chain of gates: feature switch, VIP
 * status, install age, a close already recorded today, a picture finished today, at least one
 * finished picture, a free image and a ready ad. At the first gate that fails it passes false to
 * the callback and returns null. Closing the offer stores today's date, which keeps it hidden for
 * the rest of that day. Prop types are coded as 1 bucket, 2 hint and 3 bomb.
 */
package app.reward2;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.RewardedAdAnalytics;
import com.minovex.sandbox.utils.anal.StartPropAnalytics;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import ads.AdListener;

import app.date.DateProvider;

import app.core.PurchaseManager2;
import app.core2.EventLogger;
import app.support.AppUtils;

public class BonusPropHelper {
    // 道具类型：1 = bucket, 2 = hint, 3 = bomb
    private static int pickPropType(boolean is3D) {
        int hintUseCount = PreferenceUtils.getInt2("utag_usehint", 0);
        int bucketUseCount = PreferenceUtils.getInt2("utag_usebucket", 0);
        int bombUseCount = PreferenceUtils.getInt2("utag_usebomb", 0);

        if (is3D) {
            // 3d:
            //   优先选择使用次数较多的
            //   使用次数相同则随机选择
            if (bucketUseCount > bombUseCount) {
                return 1;
            }
            else if (bucketUseCount < bombUseCount) {
                return 3;
            }
            else {
                // On a tie, including when both counts are zero, bucket and bomb each have a
                // one-in-two chance.
                return Math.random() < 0.5 ? 1 : 3;
            }
        }
        else {
            // 2d, 从三个中选择
            //   优先选择使用次数最多的道具
            int max = Math.max(hintUseCount, Math.max(bucketUseCount, bombUseCount));
            // Ties resolve in the order hint, bucket, bomb. With hint 3, bucket 3 and bomb 1, max
            // is 3 and hint wins; with all three at zero, hint is also picked.
            if (max == hintUseCount) {
                return 2;
            }
            else if (max == bucketUseCount) {
                return 1;
            }
            else {
                return 3;
            }
        }
    }

    @Nullable
    public static Dialog showBonusDialog(@NonNull AppCompatActivity activity, @NonNull Consumer<Boolean> callback, @NonNull PixelImage image) {
        if (!BitColorABTestManager.getInstance().openProp()) {
            callback.accept(false);
            return null;
        }
        //判断是否是vip
        if (PurchaseManager2.getInstance().isVip()) {
            callback.accept(false);
            return null;
        }
        // A result of 0 or 1 ends here, so the offer needs at least 2 days since install.
        int days = AppUtils.daysSinceAppInstall(App.application);
        if (days <= 1) {
            callback.accept(false);
            return null;
        }
        //每天点击⛌就不再弹他了，直到第二天才会再弹
        //判断上次点击x的时间，如果是，则不再出了
        String today = DateProvider.today().toString();
        String lastClickCloseTime = PreferenceUtils.getStringWithDefault("key_last_click_close_bonus_time_date", null);
        // A null stored value never equals today, so a close that was never recorded lets this
        // gate pass.
        if (today.equals(lastClickCloseTime)) {
            callback.accept(false);
            return null;
        }
        String lastFinishDate = PreferenceUtils.getStringWithDefault("key_last_finished_pic_date", null);
        // A picture must have been finished on this same day; a date from any earlier day ends
        // here.
        if (!today.equals(lastFinishDate)) {
            callback.accept(false);
            return null;
        }
        int finishPicCount = UserTagAnalytics.getFinishCount();
        if (finishPicCount < 1) {
            callback.accept(false);
            return null;
        }
        if (!image.isFree()) {
            callback.accept(false);
            return null;
        }
        // Gives the image a new ad session id before the readiness check, so the image keeps it
        // even on the early return; showRewardVideo later passes that same id.
        String adShowId = image.adShowId = AdManager.getAdSessionId();
        if (!AdManager.isAdReady("rewardVideo", "openbonus")) {
            callback.accept(false);
            return null;
        }
        // The type is fixed here and captured by both listener methods, so the logged prop label
        // and the granted prop always agree.
        int type = pickPropType(image.is3D());
        AdManager.trackRewardShow(adShowId, "rewardVideo", "openbonus");
        OpenBonusDialog dialog = new OpenBonusDialog(activity, type, new OpenBonusDialog.Listener() {
            @Override
            public void onDismissed(OpenBonusDialog dialog) {
                // Every dismissal that is not a confirm, including the dialog's own dismiss
                // listener, records today as the close date.
                StartPropAnalytics.logClickClose();
                onBonusClosed();
                callback.accept(false);
            }

            @Override
            public void onConfirm(OpenBonusDialog dialog) {
                // Any type other than 1 or 2 is logged as bomb.
                String clk_get_prop = type == 1 ? "bucket" : type == 2 ? "hint" : "bomb";
                Bundle bundle = AdManager.createBundle("clk_get_prop", clk_get_prop);
                AdManager.logAdShow("dlg_start_prop",
                        bundle, adShowId, "rewardVideo", "reward", "openbonus");
                showRewardVideo(image, type, callback);
            }
        });
        dialog.show();
        AdManager.logAdShow("dlg_start_prop",
                AdManager.createBundle("show", "void"),
                adShowId, "rewardVideo", "reward", "openbonus");
        return dialog;
    }

    public static void recordFinishedPicDate() {
        PreferenceUtils.putString2("key_last_finished_pic_date", DateProvider.today().toString());
    }

    private static void recordCloseBonusDate() {
        PreferenceUtils.putString2("key_last_click_close_bonus_time_date", DateProvider.today().toString());
    }

    private static void showRewardVideo(@NonNull PixelImage image, int type, @NonNull Consumer<Boolean> callback) {
        AdManager.showRewardedAd("rewardVideo", "openbonus", new AdListener() {
            // Set by onRewarded and read by onAdClose, so the prop is granted only if the reward
            // event arrives before the close event.
            boolean rewarded = false;

            @Override
            public void onRewarded(String entry) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "openbonus");
                EventLogger.logEventAsync("rewarded_video", "", "", bundle);
                rewarded = true;
            }

            @Override
            public void onAdClose(String entry) {
                if (rewarded) {
                    grantProp(type);
                    callback.accept(true);
                } else {
                    // Closing the ad before the reward records the close date, just as dismissing
                    // the dialog does.
                    onBonusClosed();
                    callback.accept(true);
                }
            }
        }, image.adShowId);
        RewardedAdAnalytics.showAd("openbonus");
    }

    static void onBonusClosed() {
        recordCloseBonusDate();
    }

    static void grantProp(int type) {
        addPropCounts(type);
    }

    /**
     * Puts 2 in the slot of the chosen prop and 0 in the others, then passes them to
     * showGetGoodsToast; type 1 gives bucket 2, hint 0, bomb 0. Any other type returns without
     * calling it.
     */
    private static void addPropCounts(int bonusType) {
        int hint = 0, bucket = 0, bomb = 0;
        if (bonusType == 3) {
            bomb = 2;
        } else if (bonusType == 1) {
            bucket = 2;
        } else if (bonusType == 2) {
            hint = 2;
        } else {
            return;
        }
        AppUtils.showGetGoodsToast(bucket, hint, bomb, 10);
    }
}
