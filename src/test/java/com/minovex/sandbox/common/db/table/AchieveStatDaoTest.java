/*
 * Checks the achievement DAOs against a database that DatabaseHelper opens afresh for each test.
 * The static instance fields of DatabaseHelper and AchievementUserDataManager are nulled before
 * and after every test, so getInstance builds new objects. The helper is then passed to
 * AchieveStatDao and AchieveIdPoolDao. Levels are addressed by achievement id and level index, and
 * their states move through 0, 1 and 2 as the assertions and inline comments describe.
 */
package com.minovex.sandbox.common.db.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.model.achievement.AchievementUserDataManager;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import achieve.AchieveIds;
import app.store.DatabaseHelper;

/** The achievement tables: states only move forward, progress is replaced, ids count once, old counts migrate. */
@RunWith(RobolectricTestRunner.class)
public class AchieveStatDaoTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        // The same reset as in @After also runs first, so a test starts without singletons left by
        // another test class.
        resetSingletons();
        // With instance nulled, getInstance builds a new helper here.
        helper = DatabaseHelper.getInstance(App.application);
    }

    /** The helper and the user data are app-wide singletons: each test opens its own database and leaves none behind. */
    @After
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, AchievementUserDataManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aLevelStateOnlyMovesForwardAndKeepsItsReachTime() {
        AchieveStatDao dao = new AchieveStatDao(helper);
        // State 0 records no reach time; the first move to 1 sets a positive one.
        dao.updateStat(AchieveIds.SHARE_PIC, 0, 0);
        assertEquals(0, dao.getReachTime(AchieveIds.SHARE_PIC, 0));
        dao.updateStat(AchieveIds.SHARE_PIC, 0, 1);
        long reached = dao.getReachTime(AchieveIds.SHARE_PIC, 0);
        assertTrue(reached > 0);
        dao.updateStat(AchieveIds.SHARE_PIC, 0, 0); // back to locked is refused
        assertEquals(1, dao.getAchieveStats().get(AchieveIds.SHARE_PIC)[0].state);
        // Level 0 goes through 0, then 1, a refused 0, then 2 and a refused 1. It ends at 2 with
        // the reach time from its first move to 1, while level 1 stays at 0.
        dao.updateStat(AchieveIds.SHARE_PIC, 0, 2);
        dao.updateStat(AchieveIds.SHARE_PIC, 0, 1); // a claimed level stays claimed
        AchieveLevelBean bean = dao.getAchieveStats().get(AchieveIds.SHARE_PIC)[0];
        assertEquals(2, bean.state);
        assertEquals(reached, bean.reachTime);
        assertEquals(0, dao.getAchieveStats().get(AchieveIds.SHARE_PIC)[1].state);
    }

    @Test
    public void progressIsReplacedAndEveryGroupHasOne() {
        AchieveStatDao dao = new AchieveStatDao(helper);
        assertEquals(0, dao.getProgress(AchieveIds.FINISH_BLOCK));
        // Progress is written, not added: 1200 and then 900 leave 900, not 2100.
        dao.updateProgress(AchieveIds.FINISH_BLOCK, 1200);
        dao.updateProgress(AchieveIds.FINISH_BLOCK, 900);
        assertEquals(900, dao.getProgress(AchieveIds.FINISH_BLOCK));
        Map<Integer, Integer> all = dao.getProgresses();
        // getProgresses has one entry for every id in AchieveIds.ALL, and an id never written maps
        // to 0.
        assertEquals(AchieveIds.ALL.length, all.size());
        assertEquals(Integer.valueOf(0), all.get(AchieveIds.FINISH_THEME));

        AchieveIdPoolDao ids = new AchieveIdPoolDao(helper);
        // addId returns true only for a new pair of group and id; the same id under another group
        // is added again.
        assertTrue(ids.addId(AchieveIds.SHARE_PIC, "p1"));
        assertFalse(ids.addId(AchieveIds.SHARE_PIC, "p1"));
        assertTrue(ids.addId(AchieveIds.DOWNLOAD_PIC, "p1"));
        // Ids are stored as a numeric prefix, '#' and the id, and loading by SHARE_PIC returns the
        // entries of both calls above.
        assertEquals(new HashSet<>(Arrays.asList("40#p1", "50#p1")), ids.loadIds(AchieveIds.SHARE_PIC));
    }

    @Test
    public void anUpgradeFromVersionOneWritesTheLevelsAlreadyEarned() {
        // The two counts are written under preference keys that onUpgrade from version 1 to 2
        // turns into level states and progress.
        PreferenceUtils.putInt2("key_achievement_pics", 7);
        PreferenceUtils.putInt2("key_achievement_days", 3);
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        AchieveStatDao dao = new AchieveStatDao(helper);
        Map<Integer, AchieveLevelBean[]> stats = dao.getAchieveStats();
        // pictures: 6 reaches level 1 (claimable), level 0 counts as claimed
        assertEquals(2, stats.get(AchieveIds.FINISH_PIC)[0].state);
        assertEquals(1, stats.get(AchieveIds.FINISH_PIC)[1].state);
        assertEquals(0, stats.get(AchieveIds.FINISH_PIC)[2].state);
        assertEquals(7, dao.getProgress(AchieveIds.FINISH_PIC));
        // days: 3 reaches level 1 as well
        assertEquals(2, stats.get(AchieveIds.RETURN_APP)[0].state);
        assertEquals(1, stats.get(AchieveIds.RETURN_APP)[1].state);
        assertEquals(3, dao.getProgress(AchieveIds.RETURN_APP));
        // The expected 2 matches the two levels the migration left at state 1, FINISH_PIC level 1
        // and RETURN_APP level 1.
        assertEquals(2, AchievementUserDataManager.getCompatAchieveAwardCount());
    }
}
