/*
 * Each insert and delete runs in its own transaction, and each query acquires a RoomSQLiteQuery,
 * reads the cursor and releases both in finally. Inserts go through EntityInsertionAdapters that
 * bind entity fields by position. The three property tables share one adapter class, and the three
 * pruning deletes share one reusable statement class, each built with its table name or SQL.
 * deleteUnusedCommits wraps the inherited three-delete method in an outer transaction.
 */
package analytics.store;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of EventStore, in the form Room generates: every value reaches SQL as a
 * bound parameter.
 */
public final class RoomEventStore extends EventStore {
    /**
     * The database every adapter, statement and query here runs against.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;
    private final EntityInsertionAdapter<EventPropertiesEntity> __insertionAdapterOfEventPropertiesEntity;
    private final EntityInsertionAdapter<UserPropertiesEntity> __insertionAdapterOfUserPropertiesEntity;
    private final EntityInsertionAdapter<PublicPropertiesEntity> __insertionAdapterOfPublicPropertiesEntity;
    /**
     * Compiled once and reused across calls through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUnusedEventProperties;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUnusedUserProperties;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUnusedPublicProperties;

    public RoomEventStore(RoomDatabase __db) {
        this.__db = __db;
        // Adapter for the events table; fields bind in the column order of the INSERT.
        this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `events` (`commitId`,`eventId`,`data`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventEntity value) {
                stmt.bindLong(1, value.commitId);
                // bindString takes no null, so a null field is bound as SQL NULL instead; the same
                // holds for data below.
                if (value.eventId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.eventId);
                }
                if (value.data == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.data);
                }
                stmt.bindLong(4, value.timestamp);
            }
        };
        // One adapter class serves all three property tables, with the table name passed in.
        this.__insertionAdapterOfEventPropertiesEntity = new PropertiesInsertionAdapter<>(__db, "event_property");
        this.__insertionAdapterOfUserPropertiesEntity = new PropertiesInsertionAdapter<>(__db, "user_property");
        this.__insertionAdapterOfPublicPropertiesEntity = new PropertiesInsertionAdapter<>(__db, "dynamic_property");
        // Same SQL as EventStore's queries, with the commit id bound to the single placeholder.
        this.__preparedStmtOfDeleteUnusedEventProperties = new Statement(__db,
                "DELETE FROM event_property WHERE commitId < ? AND commitId NOT IN (SELECT commitId FROM events)");
        this.__preparedStmtOfDeleteUnusedUserProperties = new Statement(__db,
                "DELETE FROM user_property WHERE commitId < ? AND commitId NOT IN (SELECT commitId FROM events)");
        this.__preparedStmtOfDeleteUnusedPublicProperties = new Statement(__db,
                "DELETE FROM dynamic_property WHERE commitId < ? AND commitId NOT IN (SELECT commitId FROM events)");
    }

    /** The three property tables share one layout; only the table name differs. */
    private static final class PropertiesInsertionAdapter<T extends PropertiesEntity> extends EntityInsertionAdapter<T> {
        private final String table;

        PropertiesInsertionAdapter(RoomDatabase db, String table) {
            super(db);
            this.table = table;
        }

        @Override
        public String createQuery() {
            // The table name is one of the three fixed names passed by the constructor; only the
            // values are bound.
            return "INSERT OR REPLACE INTO `" + table + "` (`commitId`,`key`,`timeStamp`) VALUES (?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, T value) {
            // Fields bind in the column order of the INSERT, with a null key bound as SQL NULL.
            stmt.bindLong(1, value.commitId);
            if (value.key == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, value.key);
            }
            stmt.bindLong(3, value.timeStamp);
        }
    }

    /**
     * Reusable statement holding its SQL; SharedSQLiteStatement asks createQuery for it when
     * compiling.
     */
    private static final class Statement extends SharedSQLiteStatement {
        private final String sql;

        Statement(RoomDatabase db, String sql) {
            super(db);
            this.sql = sql;
        }

        @Override
        public String createQuery() {
            return sql;
        }
    }

    @Override
    public void insertEvent(final EventEntity event) {
        // Room's check that this blocking call is not made inside a coroutine transaction.
        __db.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the row back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfEventEntity.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCommit(final EventPropertiesEntity eventProperties, final UserPropertiesEntity userProperties,
                             final PublicPropertiesEntity publicProperties) {
        __db.assertNotSuspendingTransaction();
        // One transaction for all three tables, so a failure on any of them leaves none of the
        // commit's snapshots written.
        __db.beginTransaction();
        try {
            __insertionAdapterOfEventPropertiesEntity.insert(eventProperties);
            __insertionAdapterOfUserPropertiesEntity.insert(userProperties);
            __insertionAdapterOfPublicPropertiesEntity.insert(publicProperties);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countEvents() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM events", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT always yields one row; the 0 fallback only covers a cursor with none.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            // Cursor and query are released even when reading throws; release returns the query
            // object to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EventEntity> loadOldestEvents(final int limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events ORDER BY timestamp ASC LIMIT ?", 1);
        // The limit is bound as a parameter, not concatenated into the SQL.
        _statement.bindLong(1, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once, before the loop; a missing column throws instead
            // of reading the wrong data.
            final int _cursorIndexOfCommitId = CursorUtil.getColumnIndexOrThrow(_cursor, "commitId");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // Sized from the cursor's row count so the list need not grow while filling.
            final List<EventEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventEntity _item = new EventEntity();
                _item.commitId = _cursor.getLong(_cursorIndexOfCommitId);
                _item.eventId = _cursor.getString(_cursorIndexOfEventId);
                _item.data = _cursor.getString(_cursorIndexOfData);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteEvents(final List<String> eventIds) {
        __db.assertNotSuspendingTransaction();
        // The IN list needs one placeholder per id, so the SQL is built for this list's size:
        // three ids give IN(?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM events WHERE eventId IN (");
        final int _inputSize = eventIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // Compiled anew on each call, since its text depends on the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        // SQLite parameters start at index 1, so the loop binds ids into 1 through n in list
        // order.
        int _argIndex = 1;
        for (String _item : eventIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows deleted.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long loadLastCommitId() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(commitId) FROM event_property", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // MAX over an empty table is NULL, which reads as 0.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EventPropertiesEntity loadEventProperties(final long commitId) {
        // Each call passes a new entity, which loadProperties fills or drops by returning null.
        return loadProperties("SELECT * FROM event_property WHERE commitId = ?", commitId, new EventPropertiesEntity());
    }

    @Override
    public UserPropertiesEntity loadUserProperties(final long commitId) {
        return loadProperties("SELECT * FROM user_property WHERE commitId = ?", commitId, new UserPropertiesEntity());
    }

    @Override
    public PublicPropertiesEntity loadPublicProperties(final long commitId) {
        return loadProperties("SELECT * FROM dynamic_property WHERE commitId = ?", commitId, new PublicPropertiesEntity());
    }

    /** Fills entity from the row of commitId; null when there is no such row. */
    private <T extends PropertiesEntity> T loadProperties(String sql, long commitId, T entity) {
        // Only the first matching row is read into entity.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        _statement.bindLong(1, commitId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // Column indexes are looked up per field, since only one row is read.
            entity.commitId = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "commitId"));
            entity.key = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "key"));
            entity.timeStamp = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp"));
            return entity;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void deleteUnusedEventProperties(final long commitId) {
        runDelete(__preparedStmtOfDeleteUnusedEventProperties, commitId);
    }

    @Override
    void deleteUnusedUserProperties(final long commitId) {
        runDelete(__preparedStmtOfDeleteUnusedUserProperties, commitId);
    }

    @Override
    void deleteUnusedPublicProperties(final long commitId) {
        runDelete(__preparedStmtOfDeleteUnusedPublicProperties, commitId);
    }

    private void runDelete(SharedSQLiteStatement statement, long commitId) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement; the release in finally gives it back
        // for the next call.
        final SupportSQLiteStatement _stmt = statement.acquire();
        // The commit id goes into the statement's single placeholder.
        _stmt.bindLong(1, commitId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    @Override
    public void deleteUnusedCommits(final long commitId) {
        // The outer transaction turns the three per-table transactions into nested ones, so all
        // three deletes commit or roll back together.
        __db.beginTransaction();
        try {
            // super runs the three deletes in EventStore's order, and each one lands back in
            // runDelete here.
            super.deleteUnusedCommits(commitId);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * This DAO uses no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
