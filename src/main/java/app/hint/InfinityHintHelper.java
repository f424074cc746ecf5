/*
 * Decides whether unlimited hints are on. They are on only in roughly the first day after install,
 * for users not cached as VIP, and while the finished-picture count is below a target read from
 * the A/B test manager. It also reports how many finished pictures remain before that target, and
 * stores a preference flag for whether the unlimited-fill guide was shown.
 */
package app.hint;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core.PurchaseManager2;
import app.support.AppUtils;

/**
 * 无限提示辅助类
 * 满足以下条件时允许使用无限提示：
 * 1. 安装天数不超过一天
 * 2. 用户不是 VIP
 * 3. 完成作品数少于实验配置的数量
 */
public class InfinityHintHelper {

    /**
     * 判断当前是否应该使用无限提示
     */
    public static boolean shouldShowInfinityHint() {
        // Install ages of 0 and 1 day pass this check; 2 days or more end the offer.
        if (AppUtils.daysSinceAppInstall(App.application) > 1) {
            return false;
        }
        if (PurchaseManager2.getInstance().isVipCached()) {
            return false;
        }
        int finishTarget = BitColorABTestManager.getInstance().infinityHintPics();
        // A target of zero or less turns the feature off entirely.
        if (finishTarget <= 0) {
            return false;
        }
        return UserTagAnalytics.getFinishCount() < finishTarget;
    }

    public static int getRemainingInfinityHints() {
        int target = BitColorABTestManager.getInstance().infinityHintPics();
        if (target <= 0) {
            return 0;
        }
        // The result depends only on the target and the finish count, not on install age or VIP
        // status. A target of 5 with 3 finished gives 2, and with 7 finished the result clamps to
        // 0.
        int remaining = target - UserTagAnalytics.getFinishCount();
        return remaining > 0 ? remaining : 0;
    }

    private static final String KEY_INFINITY_GUIDE_SHOWED = "infinite_guide_showed";

    /** 无限填充新手指导是否已展示过 */
    public static boolean isInfinityGuideShown() {
        return PreferenceUtils.getBoolean2(KEY_INFINITY_GUIDE_SHOWED, false);
    }

    /** 标记无限填充新手指导已展示 */
    public static void setInfinityGuideShown() {
        PreferenceUtils.putBoolean2(KEY_INFINITY_GUIDE_SHOWED, true);
    }
}
