/*
 * Stores image event JSON strings in the image_event table through a shared SQLite helper and
 * reads them back. save writes one row holding the image id and json, printing and dropping any
 * error. loadJsons returns every non-null json value in query order, or an empty or partial list
 * on failure, and closes its cursor in every case.
 */
package app.imageevent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ImageEventDao {
    /**
     * Created lazily on first use from whichever Context is passed; later contexts are ignored.
     */
    private static ImageEventDbHelper helper;
    private static String[] columns = {"_id", "imageId", "json"};

    /**
     * 保存图片事件
     */
    public static void save(Context context, String id, String json) {
        try {
        ensureHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("imageId", id);
            contentValues.put("json", json);
            db.replace("image_event", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> loadJsons(Context context) {
        Cursor cursor = null;
        ensureHelper(context);
        List<String> res = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("image_event", columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                if (json != null) {
                    res.add(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return res;
    }

    private static void ensureHelper(Context context) {
        if (helper == null) {
            helper = ImageEventDbHelper.getInstance(context);
        }
    }

    /**
     * Swallows any failure on close, so callers in finally blocks cannot throw from it.
     */
    public static void closeCursor(Cursor cursor) {
        try {
        if (cursor != null) {
            cursor.close();
        }
        } catch (Exception e) {
        }
    }
}
