/*
 * Room row for the events table, one row per recorded event, keyed by its eventId string.
 */
package com.drarania.learningsanalyze.repository.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored event. data is the event as JSON; commitId names the property snapshot that was
 * current when the event was recorded.
 */
@Entity(tableName = "events")
public class EventEntity {
    public long commitId;
    /**
     * The primary key; Room needs a String key to be non-null, hence the initial value.
     */
    @PrimaryKey
    @NonNull
    public String eventId = "";
    public String data;
    public long timestamp;
}
