/*
 * Keeps one lazily created instance whose level map is loaded once under its own lock and then
 * changed in place by progress updates and reloads. Public track and log calls queue a task on
 * ThreadPools.executor. Each task adds progress in the database, moves newly reached levels to
 * state 1 in both the database and the beans, and posts a CounterFlagHolder with the unclaimed
 * count on the default EventBus. Several public names are aliases that forward to the same path.
 */
package achieve;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.table.AchieveIdPoolDao;
import com.minovex.sandbox.common.db.table.AchieveStatDao;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.AchievementAnalytics;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Map;

import app.model.CounterFlagHolder;
import threads.ThreadPools;

/**
 * The achievements manager. Game actions add progress to a group (achieve_prog); a level whose
 * target the progress reaches turns claimable (state 1 in achieve_stat), and a claim
 * (AchieveRewardHelper) makes it 2. Actions on one picture, theme or pack count once per group
 * (achieve_id_pool). The levels are kept in memory, so every screen shares the same beans.
 * Database work runs on ThreadPools.executor, one task after another.
 */
public class AnalyticsTracker {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AnalyticsTracker instance;

    /**
     * Null until getLevels first loads it successfully; read and changed under this object's lock.
     */
    private Map<Integer, AchieveLevelBean[]> levels;

    /**
     * Double-checked locking: the unlocked first read keeps later calls free of the lock, and the
     * second read inside the lock stops two threads from both creating an instance.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Levels by group type, with state, reach time and progress. Loaded from the database on first
     * use, then shared.
     */
    public synchronized Map<Integer, AchieveLevelBean[]> getLevels() {
        if (levels == null) {
            AchieveStatDao dao = AchieveStatDao.create();
            Map<Integer, AchieveLevelBean[]> loaded = dao.getAchieveStats();
            // A failed load leaves levels null, so the next call tries the database again rather
            // than caching the empty map.
            if (loaded == null) {
                // res/raw/achievement.json could not be read; nothing to track.
                return Collections.emptyMap();
            }
            Map<Integer, Integer> progresses = dao.getProgresses();
            for (Map.Entry<Integer, AchieveLevelBean[]> e : loaded.entrySet()) {
                Integer progress = progresses.get(e.getKey());
                // Before the map is kept, each group catches up with its stored progress. A level
                // with target 10 still at state 0 while progress is 12 is written as state 1 here,
                // with its analytics event.
                checkReached(dao, e.getKey(), e.getValue(), progress == null ? 0 : progress);
            }
            levels = loaded;
        }
        return levels;
    }

    /** Levels reached but not claimed. */
    public synchronized int getUnclaimedCount() {
        // Counts over every group's beans; the first call may load from the database on the
        // calling thread.
        return countState(1);
    }

    /** Levels claimed. */
    public synchronized int getWonCount() {
        return countState(2);
    }

    /** The number shown on the My Works achievement badge: the levels waiting for a claim. */
    public int getLevel() {
        return getUnclaimedCount();
    }

    /**
     * Rereads the stored states after the queued writes (a claim's included) and tells the badges.
     * A state only moves up, so a claim already made in memory is kept.
     */
    public void refresh() {
        // Runs on the same executor as the progress tasks, so the reload comes after every write
        // already queued.
        ThreadPools.executor.submit(this::reload);
    }

    public void onMainCreate() {
        // Loads the levels off the calling thread, then posts the count so the badge is right from
        // the start.
        ThreadPools.executor.submit(() -> {
            getLevels();
            postUnclaimed();
        });
    }

    /** Once per day the app is opened. */
    public void onNewDayOpen() {
        ThreadPools.executor.submit(() -> addProgress(AchieveIds.RETURN_APP, 1));
    }

    /** Blocks colored since the last report. */
    public void reportCount(int count) {
        // Zero or negative counts queue nothing.
        if (count > 0) {
            ThreadPools.executor.submit(() -> addProgress(AchieveIds.FINISH_BLOCK, count));
        }
    }

    public void onImageFinished(int paintType, String id) {
        // addFinished calls addOnceNow directly because it already runs on the executor; addOnce
        // would queue one more task per group.
        ThreadPools.executor.submit(() -> addFinished(paintType, id));
    }

    public void trackFinish(int paintType, String id) {
        onImageFinished(paintType, id);
    }

    public void logShare(String id) {
        addOnce(AchieveIds.SHARE_PIC, id);
    }

    public void trackShare(String id) {
        logShare(id);
    }

    public void logSave(String id) {
        addOnce(AchieveIds.DOWNLOAD_PIC, id);
    }

    public void trackDownload(String id) {
        logSave(id);
    }

    public void logThemeUnlock(String themeId) {
        addOnce(AchieveIds.FINISH_THEME, themeId);
    }

    public void trackPackComplete(String packId) {
        addOnce(AchieveIds.FINISH_PACK, packId);
    }

    /**
     * Every finished picture but a theme's counts for FINISH_PIC; daily and bonus pictures count
     * for their own groups as well.
     */
    private void addFinished(int paintType, String id) {
        // A daily picture counts once for FINISH_PIC and once for FINISH_DAILY. A scene picture
        // counts for neither, since the scene type is neither daily nor bonus.
        if (paintType != PixelImage.PAINT_TYPE_SCENE) {
            addOnceNow(AchieveIds.FINISH_PIC, id);
        }
        if (paintType == PixelImage.PAINT_TYPE_DAILY) {
            addOnceNow(AchieveIds.FINISH_DAILY, id);
        } else if (paintType == PixelImage.PAINT_TYPE_BONUS) {
            addOnceNow(AchieveIds.FINISH_BONUS, id);
        }
    }

    private void addOnce(int type, @Nullable String id) {
        ThreadPools.executor.submit(() -> addOnceNow(type, id));
    }

    private void addOnceNow(int type, @Nullable String id) {
        // addId reports whether the id was new to that group's pool. A repeat, or a null id, adds
        // nothing, so sharing the same picture twice counts once.
        if (id != null && AchieveIdPoolDao.create().addId(type, id)) {
            addProgress(type, 1);
        }
    }

    private void addProgress(int type, int delta) {
        AchieveStatDao dao = AchieveStatDao.create();
        // The new total is the stored progress plus delta, written back before the beans are
        // checked: stored 7 and delta 3 give 10.
        int progress = dao.getProgress(type) + delta;
        dao.updateProgress(type, progress);
        // The lock keeps checkReached from running over the shared beans at the same time as
        // getLevels, reload or the counters.
        synchronized (this) {
            AchieveLevelBean[] beans = getLevels().get(type);
            if (beans != null) {
                checkReached(dao, type, beans, progress);
            }
        }
        // Posted after every add, even when no level changed state.
        postUnclaimed();
    }

    /** Levels whose target the progress reaches go from 0 to 1. */
    private static void checkReached(AchieveStatDao dao, int type, AchieveLevelBean[] beans, int progress) {
        for (AchieveLevelBean bean : beans) {
            // Every bean gets the new progress for display, whether its level is reached or not.
            bean.setProgress(progress);
            // Only state 0 moves, so a level already at 1 or 2 is never reset by a lower progress,
            // and the analytics event fires once per level.
            if (bean.state == 0 && progress >= bean.targetValue) {
                dao.updateStat(type, bean.level, 1);
                bean.state = 1;
                // The reach time is read back from the database after the state write, not set
                // locally.
                bean.reachTime = dao.getReachTime(type, bean.level);
                AchievementAnalytics.finishAchievement(type, bean.level);
            }
        }
    }

    private void reload() {
        synchronized (this) {
            // When nothing has been loaded yet, a plain load does the whole job.
            if (levels != null) {
                AchieveStatDao dao = AchieveStatDao.create();
                Map<Integer, AchieveLevelBean[]> stored = dao.getAchieveStats();
                Map<Integer, Integer> progresses = dao.getProgresses();
                for (Map.Entry<Integer, AchieveLevelBean[]> e : levels.entrySet()) {
                    AchieveLevelBean[] beans = e.getValue();
                    AchieveLevelBean[] fresh = stored.get(e.getKey());
                    // Beans are matched by index up to the shorter array. A group missing from the
                    // stored map keeps its in-memory states but is still checked against its
                    // progress.
                    for (int i = 0; fresh != null && i < beans.length && i < fresh.length; i++) {
                        // States only move up, so a claim made in memory before its write landed
                        // is not undone by a stored 1 read back here.
                        if (fresh[i].state > beans[i].state) {
                            beans[i].state = fresh[i].state;
                            beans[i].reachTime = fresh[i].reachTime;
                        }
                    }
                    Integer progress = progresses.get(e.getKey());
                    checkReached(dao, e.getKey(), beans, progress == null ? 0 : progress);
                }
            } else {
                getLevels();
            }
        }
        postUnclaimed();
    }

    private int countState(int state) {
        int n = 0;
        // Both callers hold the lock through their synchronized methods.
        for (AchieveLevelBean[] beans : getLevels().values()) {
            for (AchieveLevelBean bean : beans) {
                if (bean.state == state) {
                    n++;
                }
            }
        }
        return n;
    }

    private void postUnclaimed() {
        // A new holder for each post, carrying the count at the moment of posting.
        CounterFlagHolder holder = new CounterFlagHolder();
        holder.count = getUnclaimedCount();
        EventBus.getDefault().post(holder);
    }
}
