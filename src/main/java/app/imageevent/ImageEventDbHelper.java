/*
 * Opens the version 1 image_event.db database and creates its image_event table on first open,
 * with an autoincrement _id plus untyped imageId and json columns. getInstance hands out one
 * shared helper, built under a class-level lock from the first Context it receives.
 */
package app.imageevent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageEventDbHelper extends SQLiteOpenHelper {
    private static ImageEventDbHelper instance;

    private ImageEventDbHelper(Context context) {
        super(context, "image_event.db", null, 1);
    }


    public static ImageEventDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageEventDbHelper.class) {
                if (instance == null)
                    instance = new ImageEventDbHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS image_event(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "imageId , " +
                "json )";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
