/*
 * Shared column layout for the three property-snapshot tables; each subclass gets its own table
 * with these columns.
 */
package com.drarania.learningsanalyze.repository.entity;

import androidx.room.PrimaryKey;

/**
 * One snapshot of a property set: key holds all properties of the set as a JSON object, commitId
 * numbers the snapshot and timeStamp tells when it was taken.
 */
public class PropertiesEntity {
    @PrimaryKey
    public long commitId;
    public String key;
    public long timeStamp;
}
