/*
 * Stores one JSON string per edited image in the edited_image table, keyed by StringUtils.toKey of
 * the image id. All methods are static and share a helper fetched lazily from App.application, so
 * getInstance only triggers that lookup. Reads and writes lock DatabaseHelper.dbLock, and
 * saveAsync pushes writes onto a single worker thread so they apply in submission order.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.StringUtils;

import storage.IoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EditImageDao {

    private static EditImageDao instance;
    private static DatabaseHelper helper;
    private static String[] columns = new String[]{"_id", "imageId", "json"};

    /**
     * A single named thread, so queued saves never run concurrently with each other.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EditImageDao");
        }
    });


    private EditImageDao(Context context) {
        ensureDatabase();
    }

    public static void save(String imageId, String jsonInfo) {
        synchronized (DatabaseHelper.dbLock) {
            try {
                ensureDatabase();
                SQLiteDatabase db = helper.getWritableDatabase();
                String key = StringUtils.toKey(imageId);
                ContentValues values = new ContentValues();
                values.put("imageId", key);
                values.put("json", jsonInfo);
                // findJson runs inside the held lock, which works because Java monitors are
                // reentrant, and its result chooses between update and insert on the normalized
                // key.
                String oldJson = findJson(imageId, db);
                if (oldJson != null) {
                    //存在
                    db.update("edited_image", values, "imageId = ? ", new String[]{key});
                } else {
                    //不存在
                    db.insert("edited_image", null, values);
                }
            } catch (Exception e) {
                // Any failure, including opening the database, is printed and dropped, so callers
                // get no signal of a failed write.
                e.printStackTrace();
            }
        }
    }

    public static void saveAsync(String imageId, String jsonInfo){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                save(imageId,jsonInfo);
            }
        });
    }

    /**
     * Unlike save, exceptions from opening the database or deleting reach the caller; a missing
     * row is not an error.
     */
    public static void delete2(String imageId) {
        ensureDatabase();
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            imageId = StringUtils.toKey(imageId);
            db.delete("edited_image", "imageId = ? ", new String[]{imageId});
        }
    }

    /**
     * Returns the json of the first row whose key matches, or null when none matches or the query
     * throws; the caller supplies the open database.
     */
    public static String findJson(String imageId, SQLiteDatabase db) {
        ensureDatabase();
        String jsonInfo = null;
        synchronized (DatabaseHelper.dbLock) {
            Cursor c = null;
            try {
                c = db.query("edited_image", columns, "imageId = ? ", new String[]{StringUtils.toKey(imageId)}, null, null, null);
                if (c.moveToNext()) {
                    jsonInfo = c.getString(c.getColumnIndex("json"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(c);
            }
        }
        return jsonInfo;
    }

    public static List<String> getAllJson() {
        ensureDatabase();

        List<String> jsonList;
        synchronized (DatabaseHelper.dbLock) {
            jsonList = new ArrayList<>();
            Cursor c = null;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                c = db.query("edited_image", columns, null, null, null, null, null);
                while (c.moveToNext()) {
                    String jsonInfo = c.getString(c.getColumnIndex("json"));
                    // Rows with null json are skipped; a failure returns whatever was collected,
                    // possibly an empty list.
                    if (jsonInfo != null) {
                        jsonList.add(jsonInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(c);
            }
        }
        return jsonList;
    }


    public static EditImageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (EditImageDao.class) {
                if (instance == null) {
                    instance = new EditImageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Lazily binds the shared helper using the application held in App.application.
     */
    private static void ensureDatabase() {
        if (helper == null) {
            helper = DatabaseHelper.getInstance(App.application);
        }
    }
}
