package com.drarania.learningsanalyze.repository.entity;

import androidx.room.Entity;

/**
 * User properties (e.g. the A/B test group id).
 */
@Entity(tableName = "user_property")
public class UserPropertiesEntity extends PropertiesEntity {
}
