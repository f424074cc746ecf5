/*
 * Lifecycle companion that the host activity calls from its own onCreate, onResume, onPause,
 * onDestroy and onActivityResult. On resume it searches the levels on an io thread and delivers
 * the match on the main thread. There, openClaim marks the level as offered in preferences and
 * starts the claim screen for a result. The result callback clears claimOpen, and on RESULT_OK
 * with both extras it passes the claim to AchieveRewardHelper.
 */
package mainpage;

import android.app.Activity;
import android.content.Intent;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.ui.achievement.widget.AchieveClaimActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.Map;

import achieve.claim.AchieveRewardHelper;
import achieve.AchieveIds;
import achieve.AnalyticsTracker;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Offers badges from the main screen: on resume, the first achievement level that is reached but
 * not claimed (status 1) opens the claim screen, and a claim made there grants its reward when the
 * result comes back. Each level is offered this way once; a closed claim screen leaves it for the
 * achievements page.
 */
public class MainActivityHelper {
    /**
     * Ties onActivityResult to the screen started by openClaim; results with any other request
     * code are ignored.
     */
    static final int REQUEST_CLAIM_ACHIEVEMENT = 0x4C01;

    /**
     * True between onResume and onPause; a lookup that finishes while the activity is paused is
     * dropped by openClaim.
     */
    private boolean resumed;
    /**
     * Set when the claim screen starts and cleared on its result, so no new lookup or second claim
     * screen begins while one is showing.
     */
    private boolean claimOpen;
    /**
     * The running lookup or null; at most one runs at a time, because onResume returns early while
     * it is set.
     */
    private Disposable pending;

    public void onCreate(Activity activity) {
        resumed = false;
        claimOpen = false;
    }

    public void onResume(Activity activity) {
        resumed = true;
        if (claimOpen || pending != null) {
            return;
        }
        // When findUnclaimed returns null the Maybe completes empty and openClaim is not called;
        // an error is only printed. In every case doFinally clears pending, so the next resume can
        // search again.
        pending = Maybe.fromCallable(MainActivityHelper::findUnclaimed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> pending = null)
                .subscribe(found -> openClaim(activity, found), Throwable::printStackTrace);
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Disposing stops a lookup whose result would otherwise reach openClaim after the activity is
     * gone.
     */
    public void onDestroy() {
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
    }

    /**
     * claimOpen is cleared for every result, including a cancel, so the next resume may search
     * again. The level was already marked offered, so a cancelled claim is not offered again from
     * here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CLAIM_ACHIEVEMENT) {
            return;
        }
        claimOpen = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // -1 stands for a missing type extra; the reward is claimed only when both the type and
        // the level are present.
        int type = data.getIntExtra("type", -1);
        AchieveLevelBean level = data.getParcelableExtra("level");
        if (type != -1 && level != null) {
            AchieveRewardHelper.claimReward(type, level, null);
        }
    }

    /**
     * State is checked again on the main thread, because the activity may have paused, finished or
     * opened a claim while the lookup ran. A dropped result is not marked offered, so a later
     * resume finds it again.
     */
    private void openClaim(Activity activity, Found found) {
        if (!resumed || claimOpen || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Marked before the screen starts, so closing the screen without claiming does not bring
        // the same offer back.
        PreferenceUtils.putBoolean2(offeredKey(found.type, found.level), true);
        claimOpen = true;
        AchieveClaimActivity.start(activity, REQUEST_CLAIM_ACHIEVEMENT, found.type, found.level);
    }

    /**
     * Returns null (an empty Maybe) when every reached level is claimed or was offered before.
     */
    private static Found findUnclaimed() {
        // Types are walked in AchieveIds.ALL order and each type's levels in array order, so the
        // first match in that order wins.
        Map<Integer, AchieveLevelBean[]> levels = AnalyticsTracker.getInstance().getLevels();
        if (levels == null) {
            return null;
        }
        for (int type : AchieveIds.ALL) {
            AchieveLevelBean[] beans = levels.get(type);
            if (beans == null) {
                continue;
            }
            for (AchieveLevelBean bean : beans) {
                if (bean.state == 1 && !PreferenceUtils.getBoolean2(offeredKey(type, bean), false)) {
                    return new Found(type, bean);
                }
            }
        }
        return null;
    }

    /**
     * One key per type and level number; for example, type 3 level 2 gives
     * key_main_achieve_offered_3_2.
     */
    private static String offeredKey(int type, AchieveLevelBean bean) {
        return "key_main_achieve_offered_" + type + "_" + bean.level;
    }

    /**
     * Carries the type and the level found from the io thread to the main-thread handler.
     */
    private static class Found {
        final int type;
        final AchieveLevelBean level;

        Found(int type, AchieveLevelBean level) {
            this.type = type;
            this.level = level;
        }
    }
}
