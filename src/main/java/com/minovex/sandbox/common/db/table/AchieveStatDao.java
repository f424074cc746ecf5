/*
 * Persists achievement records in two SQLite tables. achieve_stat holds one row per (level,
 * achieve_type) with a state and a reach time, and achieve_prog holds one progress value per
 * achieve_type. createTablesAndMigrate creates both tables and, when allowed, backfills rows for
 * types 10 and 20 from the user's picture and day counts. Readers return 0 for missing rows or
 * merge stored rows into definitions freshly loaded by LocalRawReader, and writers upsert rows.
 * Every database access in the instance methods holds DatabaseHelper.dbLock.
 */
package com.minovex.sandbox.common.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.store.DatabaseHelper;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.model.achievement.AchievementUserDataManager;

import java.util.HashMap;
import java.util.Map;

import achieve.AchieveIds;

public class AchieveStatDao {

    private final DatabaseHelper dbHelper;

    public AchieveStatDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static AchieveStatDao create() {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(App.application);
        return new AchieveStatDao(dbHelper);
    }

    public static void createTablesAndMigrate(SQLiteDatabase db, boolean allowDropTable) {
        final String stat = "create table if not exists achieve_stat (level integer not null, "
                + "achieve_type integer not null, "
                + "reach_time integer not null default 0, "
                + " state integer not null default 0, primary key(level, achieve_type))";
        final String prog = "create table if not exists achieve_prog "
                + "(achieve_type integer not null primary key, progress integer not null default 0)";
        db.execSQL(stat);
        db.execSQL(prog);

        // 按用户已有的图数和天数补写成就记录
        if (allowDropTable) {
            // The backfill runs only when allowDropTable is true, under dbLock, after both tables
            // exist.
            synchronized (DatabaseHelper.dbLock) {
                Map<Integer, AchieveLevelBean[]> achieveBeans = LocalRawReader.loadAchievements();
                final int pics = AchievementUserDataManager.getInstance().getPics();
                final int days = AchievementUserDataManager.getInstance().getDays();
                // Counts only the lower levels written with state 2 for both types, not the
                // reached levels themselves; the total is passed to setCompatAchieveAwardCount.
                int granted = 0;
                if (pics >= 1) {
                    AchieveLevelBean[] all = achieveBeans.get(10);
                    AchieveLevelBean reached = null;
                    // Scans from the last level downward, so the first match is the highest level
                    // whose target the picture count meets. Example: with targets 1, 10 and 50 and
                    // pics 12, the level with target 10 is picked.
                    for (int i = all.length - 1; i >= 0; i--) {
                        if (all[i].targetValue <= pics) {
                            reached = all[i];
                            break;
                        }
                    }
                    long time = System.currentTimeMillis();
                    ContentValues values = new ContentValues(4);
                    values.put("level", reached.level);
                    values.put("achieve_type", 10);
                    values.put("state", 1);
                    values.put("reach_time", time);
                    // The highest reached level is written with state 1; db.insert returns -1
                    // rather than throwing if this key already exists, so an existing row stays in
                    // place.
                    db.insert("achieve_stat", null, values);
                    // Every level below the reached one gets state 2 with the same time, which
                    // relies on a level's number matching its array index, as LocalRawReader
                    // builds it. In the example above, level 0 gets state 2 and granted becomes 1.
                    for (int i = 0; i < reached.level; i++) {
                        values.clear();
                        values.put("level", all[i].level);
                        values.put("achieve_type", 10);
                        values.put("state", 2);
                        values.put("reach_time", time);
                        db.insert("achieve_stat", null, values);
                        granted++;
                    }
                    values.clear();
                    values.put("achieve_type", 10);
                    values.put("progress", pics);
                    // Progress is seeded with the raw picture count, not with the target of the
                    // reached level.
                    db.insert("achieve_prog", null, values);
                }
                if (days >= 1) {
                    // Same backfill as for type 10, here driven by the day count.
                    AchieveLevelBean[] all = achieveBeans.get(20);
                    AchieveLevelBean reached = null;
                    for (int i = all.length - 1; i >= 0; i--) {
                        if (all[i].targetValue <= days) {
                            reached = all[i];
                            break;
                        }
                    }
                    long time = System.currentTimeMillis();
                    ContentValues values = new ContentValues(3);
                    values.put("level", reached.level);
                    values.put("achieve_type", 20);
                    values.put("state", 1);
                    values.put("reach_time", time);
                    db.insert("achieve_stat", null, values);
                    // values is reused without clear, but each pass overwrites all four keys, so
                    // no stale column carries over.
                    for (int i = 0; i < reached.level; i++) {
                        values.put("level", all[i].level);
                        values.put("achieve_type", 20);
                        values.put("state", 2);
                        values.put("reach_time", time);
                        db.insert("achieve_stat", null, values);
                        granted++;
                    }
                    values.clear();
                    values.put("achieve_type", 20);
                    values.put("progress", days);
                    db.insert("achieve_prog", null, values);
                }

                AchievementUserDataManager.setCompatAchieveAwardCount(granted);
            }
        }
    }

    /**
     * Returns 0 when the type has no achieve_prog row, the same result as a stored progress of 0.
     */
    public int getProgress(int type) {
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = dbHelper.getReadableDatabase()
                    .rawQuery("select progress from achieve_prog where achieve_type=" + type, null);
            int p = 0;
            if (cursor.moveToFirst()) {
                p = cursor.getInt(cursor.getColumnIndex("progress"));
            }
            cursor.close();
            return p;
        }
    }

    /**
     * Returns 0 both when the row is missing and when it was inserted without a reach time,
     * because the column defaults to 0.
     */
    public long getReachTime(int type, int level) {
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = dbHelper.getReadableDatabase()
                    .rawQuery("select reach_time from achieve_stat " +
                            "where achieve_type=" + type + " and level=" + level, null);
            long g = 0;
            if (cursor.moveToFirst()) {
                g = cursor.getLong(cursor.getColumnIndex("reach_time"));
            }
            cursor.close();
            return g;
        }
    }

    /**
     * Loads fresh definitions on each call, then overlays state and reachTime from every stored
     * row onto the matching bean. Levels without a row keep whatever AchieveLevelBean.create gave
     * them.
     */
    public Map<Integer, AchieveLevelBean[]> getAchieveStats() {
        Map<Integer, AchieveLevelBean[]> ret = LocalRawReader.loadAchievements();
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from achieve_stat", null);
            int levelIndex = cursor.getColumnIndex("level");
            int typeIndex = cursor.getColumnIndex("achieve_type");
            int stateIndex = cursor.getColumnIndex("state");
            int timeIndex = cursor.getColumnIndex("reach_time");
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(typeIndex);
                    int level = cursor.getInt(levelIndex);
                    int state = cursor.getInt(stateIndex);
                    long time = cursor.getLong(timeIndex);
                    // Assumes each stored type and level exists in the definitions, where the
                    // array index is the level number.
                    AchieveLevelBean bean = ret.get(type)[level];
                    bean.state = state;
                    bean.reachTime = time;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return ret;
        }
    }

    /**
     * Every type in AchieveIds.types starts at 0, so a missing row still yields an entry. Stored
     * rows then overwrite those entries, and a stored type outside that list is added as well.
     */
    public Map<Integer, Integer> getProgresses() {
        Map<Integer, Integer> ret = new HashMap<>(AchieveIds.types.length);
        for (int type : AchieveIds.types) {
            ret.put(type, 0);
        }
        synchronized (DatabaseHelper.dbLock) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from achieve_prog", null);
            int typeIndex = cursor.getColumnIndex("achieve_type");
            int progIndex = cursor.getColumnIndex("progress");
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(typeIndex);
                    int progress = cursor.getInt(progIndex);
                    ret.put(type, progress);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return ret;
        }
    }

    /**
     * Applies one state transition, reading the current state under the same lock as the write so
     * that no other locked caller can interleave. From 0, only 1 or 2 is accepted. State 2 never
     * changes. From any other state, only a move to 2 is written. With no row, any newState is
     * inserted.
     */
    public void updateStat(int type, int level, int newState) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int oldState = -1;
            boolean exist = false;
            Cursor cursor = db.rawQuery("select * from achieve_stat " +
                    "where achieve_type=" + type + " and level=" + level, null);
            if (cursor.moveToFirst()) {
                exist = true;
                oldState = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();

            if (exist) {
                // Example: an existing row with state 0 and newState 1 is replaced by a row with
                // state 1 and the current time as its reach time.
                if (oldState == 0) {
                    if (newState != 2 && newState != 1) {
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("level", level);
                    values.put("achieve_type", type);
                    values.put("state", newState);
                    values.put("reach_time", System.currentTimeMillis());
                    db.insertWithOnConflict("achieve_stat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else if (oldState == 2) {
                    return;
                } else if (newState == 2) {
                    db.execSQL("update achieve_stat set state=2 " +
                            "where achieve_type=" + type + " and level=" + level);
                } else {
                    return;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("level", level);
                values.put("achieve_type", type);
                values.put("state", newState);
                // On a new row, reach_time is set only for state 1; any other new state leaves the
                // column at its default of 0.
                if (newState == 1) {
                    values.put("reach_time", System.currentTimeMillis());
                }
                db.insertWithOnConflict("achieve_stat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Upserts by the achieve_type primary key and replaces any stored progress outright, so a
     * smaller value overwrites a larger one.
     */
    public void updateProgress(int type, int newProg) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(2);
            values.put("achieve_type", type);
            values.put("progress", newProg);
            db.insertWithOnConflict("achieve_prog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
