package io.vallelin.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import io.vallelin.persistence.db.converters.IntTypeConverters

/**
 * A geofence as stored in geofence_table and handed to Play services (see toGmsGeofence). [requestId]
 * is the key; [transitions] lists the transitions seen so far.
 */
@Entity(tableName = "geofence_table")
@TypeConverters(IntTypeConverters::class)
data class GeoFenceEntity(
        @PrimaryKey
        val requestId: String,
        @ColumnInfo(name = "latitude")
        val lat: Double,
        @ColumnInfo(name = "longitude")
        val lng: Double,
        val radius: Float,
        val notificationResponsiveness: Int,
        val expirationDuration: Long,
        val loiteringDelay: Int,
        val transitions: List<Int> = emptyList()
)
