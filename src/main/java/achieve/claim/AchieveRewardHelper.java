/*
 * Claims an achievement level's reward and keeps running totals of tip, bucket and bomb rewards in
 * preferences. claimReward shows the toast and sets the bean's state to 2 on the calling thread.
 * It then hands grantReward to a pool thread, which adds each positive count to its preference key
 * and writes state 2 to the stat table before running onComplete. loadRewardCounts reads the three
 * totals back.
 */
package achieve.claim;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.achieve.AchieveReward;
import com.minovex.sandbox.common.db.table.AchieveStatDao;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import threads.ThreadPools;

import app.support.AppUtils;

import achieve.AnalyticsTracker;

public class AchieveRewardHelper {


    public static void claimReward(int ach, AchieveLevelBean bean, @Nullable Runnable onComplete) {
        AchieveReward rw = bean.reward;
        AppUtils.showGetGoodsToast(rw.bucket, rw.tip, rw.bomb, 1);
        bean.state = 2;
        // onComplete runs on the pool thread, not the caller's. The refresh call below can run
        // before the stat table has been updated.
        ThreadPools.executor.submit(() -> {
            AchieveRewardHelper.grantReward(rw, ach, bean, onComplete);
        });
        AnalyticsTracker.getInstance().refresh();
    }


    public static AchieveReward loadRewardCounts() {
        int bucket = PreferenceUtils.getInt2("k_ach_bucket_count", 0);
        int tip = PreferenceUtils.getInt2("k_ach_tip_count", 0);
        int bomb = PreferenceUtils.getInt2("k_ach_bomb_count", 0);
        // The constructor takes tip, bucket, bomb in that order, which differs from the order the
        // keys are read above.
        return new AchieveReward(tip, bucket, bomb);
    }

    private static void addRewardCount(String key, int count) {
        if (count > 0) {
            PreferenceUtils.putInt2(key, PreferenceUtils.getInt2(key, 0) + count);
        }
    }

    private static void grantReward(AchieveReward reward, int ach, AchieveLevelBean bean, Runnable onComplete) {
        addRewardCount("k_ach_tip_count", reward.tip);
        addRewardCount("k_ach_bucket_count", reward.bucket);
        addRewardCount("k_ach_bomb_count", reward.bomb);
        AchieveStatDao.create().updateStat(ach, bean.level, 2);
        if (onComplete != null) {
            onComplete.run();
        }
    }


}
