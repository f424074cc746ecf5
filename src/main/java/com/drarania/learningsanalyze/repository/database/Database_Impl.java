/*
 * A Room database with four tables (events, event_property, user_property, dynamic_property) at
 * schema version 1. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates these tables and passes lifecycle events on to the registered callbacks; its onOpen
 * also stores the open database and starts the invalidation tracker, which watches the same four
 * tables. clearAllTables empties all four in one transaction and then compacts the file.
 * getEventDao lazily builds one RoomEventStore over this database and reuses it.
 */
package com.drarania.learningsanalyze.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import analytics.store.EventStore;
import analytics.store.RoomEventStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Database_Impl extends Database {
    /**
     * Volatile so that the unlocked first check in getEventDao sees a fully built store.
     */
    private volatile EventStore eventDao;

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless the configuration allows main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();

        try {
            // One transaction, so either all four tables are emptied or, if a DELETE throws, none
            // are.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `events`");
            writableDatabase.execSQL("DELETE FROM `event_property`");
            writableDatabase.execSQL("DELETE FROM `user_property`");
            writableDatabase.execSQL("DELETE FROM `dynamic_property`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back when setTransactionSuccessful was not reached. The
            // checkpoint then copies the write-ahead log into the main file. VACUUM runs only
            // outside a transaction because SQLite refuses it inside one, which happens when the
            // caller already holds an outer transaction.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }

        }

    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow (FTS) tables and no views exist here, so both maps are empty; observers can
        // watch only the four named tables.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "events", "event_property", "user_property", "dynamic_property");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version. The two trailing hash arguments are the identity hash
        // and the legacy hash that RoomOpenHelper checks against the row stored in
        // room_master_table when it opens the file.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // events is keyed by the text eventId, and its data column may be null. The three
                // property tables below share one shape, keyed by the integer commitId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`commitId` INTEGER NOT NULL, `eventId` TEXT NOT NULL, `data` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_property` (`commitId` INTEGER NOT NULL, `key` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`commitId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_property` (`commitId` INTEGER NOT NULL, `key` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`commitId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `dynamic_property` (`commitId` INTEGER NOT NULL, `key` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`commitId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash in the fixed row id 42, so later opens can check that
                // the file matches this schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db0adc91b78a6a766057c7a86db87b7b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `events`");
                db.execSQL("DROP TABLE IF EXISTS `event_property`");
                db.execSQL("DROP TABLE IF EXISTS `user_property`");
                db.execSQL("DROP TABLE IF EXISTS `dynamic_property`");
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }

            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs only when the file is first created, after createAllTables; it forwards the
                // event to each callback in list order.
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker are set before the callbacks run, so a
                // callback's onOpen can already query through this database.
                Database_Impl.this.mDatabase = db;
                Database_Impl.this.internalInitInvalidationTracker(db);
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback)Database_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }

            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step, so FTS sync triggers do not fire while tables
                // change.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> eventsColumns = new HashMap<>(4);
                // Column arguments are name, type, notNull, primary-key position, default and
                // origin. Position 0 means the column is not in the key, so commitId here is
                // required but not the key; eventId, at position 1, is the only key column.
                eventsColumns.put("commitId", new TableInfo.Column("commitId", "INTEGER", true, 0, null, 1));
                eventsColumns.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, 1));
                eventsColumns.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                eventsColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> eventsForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> eventsIndices = new HashSet<>(0);
                TableInfo eventsInfo = new TableInfo("events", eventsColumns, eventsForeignKeys, eventsIndices);
                TableInfo eventsExisting = TableInfo.read(db, "events");
                if (!eventsInfo.equals(eventsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "events(com.drarania.learningsanalyze.repository.entity.EventEntity).\n Expected:\n" + eventsInfo + "\n Found:\n" + eventsExisting);
                } else {
                    HashMap<String, TableInfo.Column> eventPropertyColumns = new HashMap<>(3);
                    eventPropertyColumns.put("commitId", new TableInfo.Column("commitId", "INTEGER", true, 1, null, 1));
                    eventPropertyColumns.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
                    eventPropertyColumns.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> eventPropertyForeignKeys = new HashSet<>(0);
                    HashSet<TableInfo.Index> eventPropertyIndices = new HashSet<>(0);
                    TableInfo eventPropertyInfo = new TableInfo("event_property", eventPropertyColumns, eventPropertyForeignKeys, eventPropertyIndices);
                    TableInfo eventPropertyExisting = TableInfo.read(db, "event_property");
                    if (!eventPropertyInfo.equals(eventPropertyExisting)) {
                        return new RoomOpenHelper.ValidationResult(false, "event_property(com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity).\n Expected:\n" + eventPropertyInfo + "\n Found:\n" + eventPropertyExisting);
                    } else {
                        HashMap<String, TableInfo.Column> userPropertyColumns = new HashMap<>(3);
                        userPropertyColumns.put("commitId", new TableInfo.Column("commitId", "INTEGER", true, 1, null, 1));
                        userPropertyColumns.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
                        userPropertyColumns.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                        HashSet<TableInfo.ForeignKey> userPropertyForeignKeys = new HashSet<>(0);
                        HashSet<TableInfo.Index> userPropertyIndices = new HashSet<>(0);
                        TableInfo userPropertyInfo = new TableInfo("user_property", userPropertyColumns, userPropertyForeignKeys, userPropertyIndices);
                        TableInfo userPropertyExisting = TableInfo.read(db, "user_property");
                        if (!userPropertyInfo.equals(userPropertyExisting)) {
                            return new RoomOpenHelper.ValidationResult(false, "user_property(com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity).\n Expected:\n" + userPropertyInfo + "\n Found:\n" + userPropertyExisting);
                        } else {
                            HashMap<String, TableInfo.Column> dynamicPropertyColumns = new HashMap<>(3);
                            dynamicPropertyColumns.put("commitId", new TableInfo.Column("commitId", "INTEGER", true, 1, null, 1));
                            dynamicPropertyColumns.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
                            dynamicPropertyColumns.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                            HashSet<TableInfo.ForeignKey> dynamicPropertyForeignKeys = new HashSet<>(0);
                            HashSet<TableInfo.Index> dynamicPropertyIndices = new HashSet<>(0);
                            TableInfo dynamicPropertyInfo = new TableInfo("dynamic_property", dynamicPropertyColumns, dynamicPropertyForeignKeys, dynamicPropertyIndices);
                            TableInfo dynamicPropertyExisting = TableInfo.read(db, "dynamic_property");
                            // Only when all four tables match is a valid result with a null
                            // message returned.
                            return !dynamicPropertyInfo.equals(dynamicPropertyExisting) ? new RoomOpenHelper.ValidationResult(false, "dynamic_property(com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity).\n Expected:\n" + dynamicPropertyInfo + "\n Found:\n" + dynamicPropertyExisting) : new RoomOpenHelper.ValidationResult(true, null);
                        }
                    }
                }
            }
        }, "db0adc91b78a6a766057c7a86db87b7b", "3c51eaaa2402adf8c7407f1ac054502e");
        // The configured factory creates the real SQLite helper; the RoomOpenHelper acts as its
        // callback, and the file name comes from configuration.name.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public EventStore getEventDao() {
        // Fast path with no lock. The second null check inside the lock stops two racing threads
        // from both building a store.
        if (this.eventDao != null) {
            return this.eventDao;
        } else {
            synchronized(this) {
                if (this.eventDao == null) {
                    this.eventDao = new RoomEventStore(this);
                }

                return this.eventDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the store class to the converters it needs, so Room can check that each one was
        // supplied when the database was built.
        HashMap converters = new HashMap<>();
        converters.put(EventStore.class, RoomEventStore.getRequiredConverters());
        return converters;
    }
}
