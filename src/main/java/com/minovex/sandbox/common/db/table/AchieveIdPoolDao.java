/*
 * Keeps a set of unique string ids in the single-column table achieve_id_pool, each stored as the
 * composite "type#id" that makeId builds. createTable must run before the other calls. addId
 * inserts an id and reports whether it was new, and loadIds reads every stored id back. The
 * queries and inserts in the instance methods all hold DatabaseHelper.dbLock.
 */
package com.minovex.sandbox.common.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.store.DatabaseHelper;
import com.minovex.sandbox.App;

import java.util.HashSet;
import java.util.Set;

public class AchieveIdPoolDao {

    private final DatabaseHelper dbHelper;

    public AchieveIdPoolDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static AchieveIdPoolDao create() {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(App.application);
        return new AchieveIdPoolDao(dbHelper);
    }

    /**
     * Only the allowDropTable path takes dbLock, and nothing is dropped here; "if not exists"
     * makes repeated calls harmless.
     */
    public static void createTable(SQLiteDatabase db, boolean allowDropTable) {
        final String sqlCreateTable =
                "create table if not exists achieve_id_pool (id text primary key not null)";
        if (allowDropTable) {
            synchronized (DatabaseHelper.dbLock) {
                db.execSQL(sqlCreateTable);
            }
        } else {
            db.execSQL(sqlCreateTable);
        }
    }

    /**
     * Reads every row of achieve_id_pool and returns the ids exactly as stored, in their "type#id"
     * form; an empty table gives an empty set.
     */
    @NonNull
    public Set<String> loadIds(int type) {
        synchronized (DatabaseHelper.dbLock) {
            final Set<String> ret = new HashSet<>();
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            final Cursor cursor = db.rawQuery("select id from achieve_id_pool", null);
            if (cursor.moveToFirst()) {
                final int ci = cursor.getColumnIndex("id");
                while (!cursor.isAfterLast()) {
                    final String id = cursor.getString(ci);
                    ret.add(id);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return ret;
        }
    }

    public boolean addId(int type, String id) {
        final String fullId = makeId(type, id);
        synchronized (DatabaseHelper.dbLock) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ContentValues values = new ContentValues(1);
            values.put("id", fullId);
            // CONFLICT_IGNORE makes a duplicate insert return -1 instead of failing, so true means
            // the id was newly added and false means it was already present.
            final long rowId = db.insertWithOnConflict(
                    "achieve_id_pool", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            return rowId != -1;
        }
    }

    /**
     * For example, type 3 and id "abc" give "3#abc".
     */
    public static String makeId(int type, @NonNull String id) {
        return type + "#" + id;
    }
}
