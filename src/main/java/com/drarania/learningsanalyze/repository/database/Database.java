/*
 * Provides one process-wide Room database holding the four entity tables and hands out its
 * EventStore DAO through getEventDao. Callers reach it only through get(), which builds it lazily
 * on first use and returns the same object afterwards. Because fallbackToDestructiveMigration is
 * set, raising the schema version without a migration drops and recreates every table.
 */
package com.drarania.learningsanalyze.repository.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import analytics.store.EventStore;

import java.util.List;
import java.util.Map;

/**
 * The learnings analytics store: events waiting for upload and the property snapshots they
 * refer to. Database_Impl is its Room implementation.
 */
@androidx.room.Database(entities = {EventEntity.class, EventPropertiesEntity.class, UserPropertiesEntity.class,
        PublicPropertiesEntity.class}, version = 1, exportSchema = false)
public abstract class Database extends RoomDatabase {
    // volatile so that a thread skipping the lock in get() sees a fully built database, not a
    // half-published reference.
    private static volatile Database instance;

    public abstract EventStore getEventDao();

    /** Type converters each DAO needs; none of the stores here need one. */
    protected abstract Map<Class<?>, List<Class<?>>> getRequiredTypeConverters();

    public static Database get(Context context) {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    // The application context is used so the singleton keeps no Activity alive;
                    // the second null check inside the lock stops two racing first callers from
                    // building two databases.
                    instance = Room.databaseBuilder(context.getApplicationContext(), Database.class,
                            "learnings_analyze.db").fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }
}
