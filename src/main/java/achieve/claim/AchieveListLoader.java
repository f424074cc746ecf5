/*
 * Builds the list of achievement groups on an io thread and delivers it on the main thread. The
 * list has one group per id in AchieveIds.ALL, in that order. buildItems pairs each id's level
 * array from AnalyticsTracker with its stored progress from the stat table, then picks the level
 * to show as current. load disposes any earlier pending build before starting, so only the latest
 * request reaches its callback. dispose cancels it outright.
 */
package achieve.claim;

import androidx.core.util.Consumer;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.table.AchieveStatDao;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import achieve.AchieveGroup;

import achieve.AchieveIds;
import achieve.AnalyticsTracker;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class AchieveListLoader {

    private Disposable disposable;

    private List<AchieveGroup> buildItems() {
        Map<Integer, AchieveLevelBean[]> levels = AnalyticsTracker.getInstance().getLevels();

        Map<Integer, Integer> stats = AchieveStatDao.create().getProgresses();

        List<AchieveGroup> items = new ArrayList<>(AchieveIds.ALL.length);
        for (int id : AchieveIds.ALL) {
            final AchieveLevelBean[] beans = levels.get(id);
            // Progress is null when the stats map has no entry for the id, and AchieveGroup
            // receives that null as is.
            Integer progress = stats.get(id);
            AchieveGroup item = new AchieveGroup(id, beans, progress);
            items.add(item);
            // find selected level, and set as cur level

            int level = -1; // first level with status 1
            int level2 = -1; // first level with status 0
            // A state-1 level wins over a state-0 level. For levels 0..2 with states [2, 0, 1],
            // level2 becomes 1 and level becomes 2, so currentLevel is 2. If no level has state 1
            // or 0, currentLevel falls back to 0.
            for (AchieveLevelBean bean : beans) {
                if (level == -1 && bean.state == 1) {
                    level = bean.level;
                }
                if (level2 == -1 && bean.state == 0) {
                    level2 = bean.level;
                }
            }
            if (level != -1) {
                item.currentLevel = level;
            } else if (level2 != -1) {
                item.currentLevel = level2;
            } else {
                item.currentLevel = 0;
            }

        }

        return items;
    }

    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void load(Consumer<List<AchieveGroup>> onItemsReady) {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Single.fromCallable(this::buildItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onItemsReady::accept);
    }
}
