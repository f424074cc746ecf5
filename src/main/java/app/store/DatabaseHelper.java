/*
 * Process-wide SQLite helper for databases.db that creates the HTTP cache, edited-image and
 * achievement tables, and exposes dbLock for callers to serialize their access.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minovex.sandbox.common.db.table.AchieveIdPoolDao;
import com.minovex.sandbox.common.db.table.AchieveStatDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int VERSION = 2;
    private static DatabaseHelper instance;

    /**
     * Monitor that the DAOs in this package hold around their database work.
     */
    public static final Object dbLock = new Object();

    private DatabaseHelper(Context context) {
        super(context, "databases.db", null, VERSION);
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS http_request(_id integer PRIMARY KEY AUTOINCREMENT, url , last_request_time , json )");
        db.execSQL("CREATE TABLE IF NOT EXISTS edited_image(_id integer PRIMARY KEY AUTOINCREMENT, imageId , json )");
        AchieveStatDao.createTablesAndMigrate(db,false);
        AchieveIdPoolDao.createTable(db,false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder().append("onUpgrade ").append(oldVersion)
                .append(" --> ").append(newVersion).toString();
        // Databases at version 1 or lower gain the achievement tables, with true passed where
        // onCreate passes false.
        if (oldVersion <=1){
            AchieveStatDao.createTablesAndMigrate(db,true);
            AchieveIdPoolDao.createTable(db,true);
        }
    }

}
