/*
 * Every public method only queues a task on the single upload worker, so store, commitId, the
 * three property sets and lastFailureTime are touched by one thread and need no locking. The first
 * task opens the database through store(), which restores the last snapshot. Each property change
 * that alters a set writes a new snapshot under the next commit id, and each event stores the id
 * current when its task runs. After an insert, isUploadDue decides whether uploadAll runs.
 * uploadAll sends events oldest first, deletes each batch the server accepted, and on the first
 * failure stops and records the time.
 */
package com.drarania.learningsanalyze;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import analytics.store.EventStore;
import app.config.UrlConfig;
import app.upload.LearningsUploadExecutor;
import logging.ErrorLogger;
import prefs.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics pipeline. Events are written to the learnings database on the single
 * upload worker, each with the id of the property snapshot (commit) current at that moment, and
 * uploaded in batches to the analytics server.
 *
 * <p>An upload starts after an event is stored when at least {@link #BATCH_SIZE} events wait, or
 * when the upload interval has passed since the last successful upload (30 minutes; 1 minute
 * while the debug setting "key_analyze_debug_time" is "1"). It sends all waiting events, oldest
 * first, {@link #MAX_EVENTS_PER_REQUEST} per request; an answered 2xx request deletes its events.
 * After a failed request nothing is retried for {@link #RETRY_DELAY_MS}; the events stay stored.
 */
public class LearningsAnalyze {
    public static final int BATCH_SIZE = 30;
    public static final int MAX_EVENTS_PER_REQUEST = 100;
    public static final long UPLOAD_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);
    public static final long DEBUG_UPLOAD_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    public static final long RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(1);
    public static final String UPLOAD_URL = "https://analyze.learnings.example/learnings/v1/events";

    private static final String KEY_DEBUG_TIME = "key_analyze_debug_time";
    private static final String KEY_LAST_UPLOAD = "key_analyze_last_upload_time";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Volatile so the double-checked locking in get never hands another thread a partly built
     * instance.
     */
    private static volatile LearningsAnalyze instance;

    private final Context context;
    private final LearningsUploadExecutor worker = LearningsUploadExecutor.getInstance();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    // Read and written on the worker thread only.
    private EventStore store;
    /**
     * 0 means no snapshot was ever written; store() then commits one, so stored events carry ids
     * from 1 up.
     */
    private long commitId;
    private JSONObject eventProperties = new JSONObject();
    private JSONObject userProperties = new JSONObject();
    private JSONObject publicProperties = new JSONObject();
    /**
     * Stays 0 until the first failure, which leaves the retry wait in isUploadDue open from the
     * start.
     */
    private long lastFailureTime;

    private LearningsAnalyze(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static LearningsAnalyze get(Context context) {
        if (instance == null) {
            synchronized (LearningsAnalyze.class) {
                if (instance == null) {
                    instance = new LearningsAnalyze(context);
                }
            }
        }
        return instance;
    }

    public void track(String name, JSONObject params, int target, long timestamp) {
        // All work happens inside the task, so the event takes the commitId current when the task
        // runs, after any property change queued before it.
        worker.execute(() -> {
            EventStore dao = store();
            EventEntity event = new EventEntity();
            // A random id per event, used later to delete exactly the rows that were uploaded.
            event.eventId = UUID.randomUUID().toString();
            event.commitId = commitId;
            // The caller's timestamp is kept rather than the time the task runs, so a queued task
            // does not shift it.
            event.timestamp = timestamp;
            try {
                // Name, target and params are packed into one JSON string; upload parses it back
                // and adds the id fields beside them.
                event.data = new JSONObject().put("name", name).put("target", target)
                        .put("params", params == null ? new JSONObject() : params).toString();
            } catch (JSONException e) {
                // A JSON error drops the event without storing it.
                ErrorLogger.logException(e);
                return;
            }
            dao.insertEvent(event);
            // The count is taken after the insert, so the 30th stored event is the one that
            // triggers an upload.
            if (isUploadDue(dao.countEvents())) {
                uploadAll();
            }
        });
    }

    /** A null value removes the property. Events recorded after this call carry the new value. */
    public void setEventProperty(String key, String value) {
        worker.execute(() -> {
            // Opens the store and restores the saved sets before this change, so the change lands
            // on the restored sets and commit has a store to write to.
            store();
            // No commit when the value is unchanged, so repeated identical calls create no new
            // snapshots.
            if (put(eventProperties, key, value)) {
                commit();
            }
        });
    }

    public void setUserProperty(String key, String value) {
        worker.execute(() -> {
            store();
            if (put(userProperties, key, value)) {
                commit();
            }
        });
    }

    /** Uploads every stored event now, whatever the batch and interval rules say. */
    public void flush() {
        worker.execute(() -> {
            store();
            uploadAll();
        });
    }

    private boolean isUploadDue(int storedCount) {
        long now = System.currentTimeMillis();
        // Example: after a failure at time t, no automatic upload starts before t + 60 s, however
        // many events wait.
        if (now - lastFailureTime < RETRY_DELAY_MS) {
            return false;
        }
        // The debug setting is read on every check, so switching it takes effect with the next
        // event.
        long interval = "1".equals(SpUtils.getString(context, KEY_DEBUG_TIME, ""))
                ? DEBUG_UPLOAD_INTERVAL_MS : UPLOAD_INTERVAL_MS;
        // The default of now makes the interval test false when no time is stored; store() writes
        // one on first start. Example: 5 events and the last upload 31 minutes ago is due; 29
        // events and 10 minutes ago is not.
        return storedCount >= BATCH_SIZE || now - SpUtils.getLong(context, KEY_LAST_UPLOAD, now) >= interval;
    }

    /**
     * Opens the database on first use and restores the last property snapshot. The interval of
     * the first upload counts from the first start.
     */
    private EventStore store() {
        if (store == null) {
            store = Database.get(context).getEventDao();
            // Written only when missing, so a restart does not move the start of the interval.
            if (SpUtils.getLong(context, KEY_LAST_UPLOAD, 0L) == 0L) {
                SpUtils.putLong(context, KEY_LAST_UPLOAD, System.currentTimeMillis());
            }
            commitId = store.loadLastCommitId();
            // Missing or unreadable snapshot rows come back as empty sets through read.
            eventProperties = read(store.loadEventProperties(commitId));
            userProperties = read(store.loadUserProperties(commitId));
            JSONObject stored = read(store.loadPublicProperties(commitId));
            publicProperties = collectPublicProperties();
            // Public properties are collected fresh at every start and compared as JSON text with
            // the stored ones. A change, for example after an app or OS update, or no snapshot at
            // all (commitId 0), writes a new commit.
            if (commitId == 0 || !stored.toString().equals(publicProperties.toString())) {
                commit();
            }
        }
        return store;
    }

    /** Writes the current three property sets as a new snapshot and makes it current. */
    private void commit() {
        // The rows are written under the next id before commitId moves to it; for example,
        // commitId 4 writes snapshot 5 and then makes 5 current.
        long next = commitId + 1;
        long now = System.currentTimeMillis();
        store.insertCommit(fill(new EventPropertiesEntity(), next, eventProperties, now),
                fill(new UserPropertiesEntity(), next, userProperties, now),
                fill(new PublicPropertiesEntity(), next, publicProperties, now));
        commitId = next;
    }

    private void uploadAll() {
        List<EventEntity> events;
        // Each pass loads at most 100 of the oldest events; with 250 stored, requests carry 100,
        // 100 and 50, and the loop ends when a load comes back empty.
        while (!(events = store.loadOldestEvents(MAX_EVENTS_PER_REQUEST)).isEmpty()) {
            if (!upload(events)) {
                // Stops at the first failed request. Batches accepted earlier stay deleted; this
                // one and later ones stay stored for the next try.
                lastFailureTime = System.currentTimeMillis();
                return;
            }
            List<String> ids = new ArrayList<>();
            for (EventEntity event : events) {
                ids.add(event.eventId);
            }
            // Rows are deleted only after a 2xx answer. If the answer to an accepted request is
            // lost, the events are sent again.
            store.deleteEvents(ids);
            // The upload interval counts from the last accepted batch.
            SpUtils.putLong(context, KEY_LAST_UPLOAD, System.currentTimeMillis());
        }
        // Reached only when every stored event was sent, and given the commit id now in use.
        store.deleteUnusedCommits(commitId);
    }

    /**
     * Body: {"app", "uploadTime", "commits": {commitId: {"eventProperties", "userProperties",
     * "publicProperties"}}, "events": [{"eventId", "commitId", "timestamp", "name", "target",
     * "params"}]}.
     */
    private boolean upload(List<EventEntity> events) {
        try {
            JSONObject commits = new JSONObject();
            JSONArray array = new JSONArray();
            for (EventEntity event : events) {
                String id = String.valueOf(event.commitId);
                // Each snapshot goes once per request, however many of the batch's events refer to
                // it.
                if (!commits.has(id)) {
                    commits.put(id, new JSONObject()
                            .put("eventProperties", read(store.loadEventProperties(event.commitId)))
                            .put("userProperties", read(store.loadUserProperties(event.commitId)))
                            .put("publicProperties", read(store.loadPublicProperties(event.commitId))));
                }
                // Events with empty data are sent with only the id fields.
                JSONObject item = TextUtils.isEmpty(event.data) ? new JSONObject() : new JSONObject(event.data);
                item.put("eventId", event.eventId).put("commitId", event.commitId).put("timestamp", event.timestamp);
                array.put(item);
            }
            JSONObject body = new JSONObject()
                    .put("app", context.getPackageName())
                    .put("uploadTime", System.currentTimeMillis())
                    .put("commits", commits)
                    .put("events", array);
            Request request = new Request.Builder()
                    .url(UrlConfig.redirect(HttpUrl.get(UPLOAD_URL)))
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
            // try-with-resources closes the response, which releases the connection.
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
    }

    private JSONObject collectPublicProperties() {
        JSONObject properties = new JSONObject();
        try {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                properties.put("app_version", info.versionName).put("app_version_code", info.versionCode);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            properties.put("os_version", Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT)
                    .put("model", Build.MODEL)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("language", Locale.getDefault().getLanguage())
                    .put("country", Locale.getDefault().getCountry())
                    .put("timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return properties;
    }

    /** True when the set changed. */
    private static boolean put(JSONObject properties, String key, String value) {
        if (key == null) {
            return false;
        }
        Object old = properties.opt(key);
        // Compares with the current entry, so setting "b" over "b", or null over an absent key,
        // reports no change and leads to no commit.
        if (value == null ? old == null : value.equals(old)) {
            return false;
        }
        if (value == null) {
            properties.remove(key);
        } else {
            try {
                properties.put(key, value);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    private static <T extends PropertiesEntity> T fill(T entity, long commitId, JSONObject properties, long now) {
        entity.commitId = commitId;
        // The whole set is stored as JSON text in the key field; read parses it back.
        entity.key = properties.toString();
        entity.timeStamp = now;
        return entity;
    }

    private static JSONObject read(PropertiesEntity entity) {
        // A missing row, empty text or bad JSON all give an empty set, so a lost snapshot is
        // uploaded as {} instead of failing the request.
        if (entity == null || TextUtils.isEmpty(entity.key)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(entity.key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
