/*
 * Describes one scheduled alarm row. The category key, days after first open and offset minutes
 * together form the primary key, so each triple is stored once, and requestCode is the value
 * carried with it.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "scheduled_alarms", primaryKeys = ["category_key", "days_after_first_open", "offset_minutes"])
data class LocalPushScheduledAlarmEntity(
    @ColumnInfo(name = "category_key")
    val categoryKey: String,
    @ColumnInfo(name = "days_after_first_open")
    val daysAfterFirstOpen: Int,
    @ColumnInfo(name = "offset_minutes")
    val offsetMinutes: Int,
    @ColumnInfo(name = "request_code")
    val requestCode: Int,
)
