package com.drarania.learningsanalyze.repository.entity;

import androidx.room.Entity;

/**
 * Event properties (e.g. the A/B tags), sent with every event.
 */
@Entity(tableName = "event_property")
public class EventPropertiesEntity extends PropertiesEntity {
}
