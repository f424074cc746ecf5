/*
 * Room DAO for queued analytics events and the property snapshots they point to by commitId.
 * Events are inserted one at a time, read oldest first in batches, and deleted by id. Each
 * commit's event, user and public snapshots are written together, and deleteUnusedCommits prunes
 * old snapshots that no stored event refers to.
 */
package analytics.store;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import java.util.List;

/**
 * Access to the learnings analytics tables. RoomEventStore is its Room implementation.
 */
@Dao
public abstract class EventStore {

    /**
     * REPLACE means a row with the same key overwrites the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertEvent(EventEntity event);

    /**
     * Used with loadOldestEvents below; the limit caps how many events one read returns.
     */
    @Query("SELECT COUNT(*) FROM events")
    public abstract int countEvents();

    /** The oldest events first. */
    @Query("SELECT * FROM events ORDER BY timestamp ASC LIMIT :limit")
    public abstract List<EventEntity> loadOldestEvents(int limit);

    /**
     * One statement for the whole list; ids not present are ignored, and the result is the number
     * of rows removed.
     */
    @Query("DELETE FROM events WHERE eventId IN (:eventIds)")
    public abstract int deleteEvents(List<String> eventIds);

    /** The three snapshots of one commit are written together. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCommit(EventPropertiesEntity eventProperties, UserPropertiesEntity userProperties,
                                      PublicPropertiesEntity publicProperties);

    /**
     * The latest commit id is taken from event_property alone.
     */
    @Query("SELECT MAX(commitId) FROM event_property")
    public abstract long loadLastCommitId();

    /**
     * Each of these loads reads at most one snapshot for the given commit id.
     */
    @Query("SELECT * FROM event_property WHERE commitId = :commitId")
    public abstract EventPropertiesEntity loadEventProperties(long commitId);

    @Query("SELECT * FROM user_property WHERE commitId = :commitId")
    public abstract UserPropertiesEntity loadUserProperties(long commitId);

    @Query("SELECT * FROM dynamic_property WHERE commitId = :commitId")
    public abstract PublicPropertiesEntity loadPublicProperties(long commitId);

    /**
     * Package-private: callers outside the package go through deleteUnusedCommits, which runs all
     * three.
     */
    @Query("DELETE FROM event_property WHERE commitId < :commitId AND commitId NOT IN (SELECT commitId FROM events)")
    abstract void deleteUnusedEventProperties(long commitId);

    @Query("DELETE FROM user_property WHERE commitId < :commitId AND commitId NOT IN (SELECT commitId FROM events)")
    abstract void deleteUnusedUserProperties(long commitId);

    @Query("DELETE FROM dynamic_property WHERE commitId < :commitId AND commitId NOT IN (SELECT commitId FROM events)")
    abstract void deleteUnusedPublicProperties(long commitId);

    /**
     * Drops the snapshots older than commitId that no stored event refers to any more; the
     * snapshot of commitId itself is always kept.
     */
    @Transaction
    public void deleteUnusedCommits(long commitId) {
        // With commitId 5 and events only on commit 3, snapshots 1, 2 and 4 go, 3 stays because an
        // event uses it, and 5 stays as the current one.
        deleteUnusedEventProperties(commitId);
        deleteUnusedUserProperties(commitId);
        deleteUnusedPublicProperties(commitId);
    }
}
