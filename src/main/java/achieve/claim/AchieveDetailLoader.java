/*
 * Builds the detail for one achievement level on an io thread and delivers it on the main thread.
 * load runs buildDetail, which reads the level's reach time from the stat table and looks up the
 * level list held by AnalyticsTracker to see whether a further level exists. dispose cancels the
 * Disposable kept by load, so a pending result is dropped and the consumer is not called.
 */
package achieve.claim;

import androidx.core.util.Consumer;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.table.AchieveStatDao;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


import achieve.AnalyticsTracker;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class AchieveDetailLoader {

    private Disposable disposable;

    private static AchieveDetail buildDetail(int id, AchieveLevelBean bean) throws Exception {
        AchieveDetail detail = new AchieveDetail();
        long reachAchieveTime = AchieveStatDao.create().getReachTime(id, bean.level);
        // The reach time is formatted as yyyy.MM.dd with Locale.US, so the digits and dots do not
        // change with the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        detail.date = sdf.format(new Date(reachAchieveTime));

        AchieveLevelBean[] all = AnalyticsTracker.getInstance().getLevels().get(id);
        // Level numbers are used as indexes into the array. With levels 0..3, bean.level 3 is the
        // last one, so hasNext is false and nextStar stays 0. bean.level 1 takes nextStar from
        // all[2].targetValue.
        boolean next = (all.length - 1) != bean.level;
        detail.hasNext = next;
        if (next) {
            detail.nextStar = all[bean.level + 1].targetValue;
        }

        return detail;
    }

    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void load(int ach, AchieveLevelBean bean, Consumer<AchieveDetail> onReady) {
        disposable = Single.fromCallable(() -> buildDetail(ach, bean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onReady::accept);
    }

    public static class AchieveDetail {
        public String date;
        public boolean hasNext;
        public int nextStar;
    }

}
