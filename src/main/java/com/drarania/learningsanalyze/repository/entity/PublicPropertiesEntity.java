package com.drarania.learningsanalyze.repository.entity;

import androidx.room.Entity;

/**
 * Properties of the app and device, taken at start-up.
 */
@Entity(tableName = "dynamic_property")
public class PublicPropertiesEntity extends PropertiesEntity {
}
