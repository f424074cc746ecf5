/*
 * Caches HTTP response bodies in the http_request table, keyed by StringUtils.toKey of the URL and
 * stamped with the time each was written. save upserts by checking getCachedJson first, insert
 * only adds, and getCachedJson can drop entries older than its freshness window. Every method
 * holds DatabaseHelper.dbLock.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.StringUtils;

import storage.IoUtils;

public class HttpRequestDao {

    private static HttpRequestDao instance;
    private DatabaseHelper helper;
    private String[] columns = new String[]{"_id", "url", "json", "last_request_time"};

    private HttpRequestDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public static HttpRequestDao getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpRequestDao.class) {
                if (instance == null) {
                    // A null context falls back to App.application, and only the application
                    // context is kept.
                    context = context == null ? App.application : context;
                    instance = new HttpRequestDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void insert(String url, String responseString) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            url = StringUtils.toKey(url);
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("json", responseString);
            values.put("last_request_time", System.currentTimeMillis());
            // Never updates an existing row; with CONFLICT_IGNORE, a row that violates a table
            // constraint is skipped instead of throwing.
            db.insertWithOnConflict("http_request", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void save(String url, String responseString) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String key = StringUtils.toKey(url);
            ContentValues values = new ContentValues();
            values.put("url", key);
            values.put("json", responseString);
            values.put("last_request_time", System.currentTimeMillis());
            // The raw url is passed because getCachedJson applies toKey itself; isFresh false
            // makes any existing row count regardless of age, and the nested lock is reentrant.
            String oldJson = getCachedJson(url, false);
            if (oldJson != null) {
                //存在
                db.update("http_request", values, "url = ? ", new String[]{key});
            } else {
                //不存在
                db.insert("http_request", null, values);
            }
        }
    }

    public String getCachedJson(String urlKey, boolean isFresh) {
        synchronized (DatabaseHelper.dbLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String json = null;
            Cursor c = null;
            try {
                c = db.query("http_request", columns, "url = ? ", new String[]{StringUtils.toKey(urlKey)}, null, null, null);
                if (c.moveToNext()) {
                    long last_request_time = c.getLong(c.getColumnIndex("last_request_time"));
                    // a fresh entry is one stored within the last 30 days
                    if (!isFresh || (System.currentTimeMillis() - last_request_time) < 30L * 24 * 60 * 60 * 1000) {
                        json = c.getString(c.getColumnIndex("json"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(c);
            }
            // Null means no row, a stale row under isFresh, or a failed query.
            return json;
        }
    }
}
