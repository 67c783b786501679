/*
 * Room table row for one impression, keyed by a string id and holding its session, date,
 * placement, ad type, eCPM and optional ad space and duration.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexing date speeds queries that filter or sort impressions by that column.
 */
@Entity(
    tableName = "impressions",
    indices = [
        Index(value = ["date"], name = "index_impressions_date")
    ]
)
data class ImpressionEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "session_id", defaultValue = "''") val sessionId: String,
    @ColumnInfo(name = "date") val date: Long,
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "ad_type") val adType: String,
    @ColumnInfo(name = "ecpm") val ecpm: Float,
    @ColumnInfo(name = "ad_space") val appAdSpace: String?,
    @ColumnInfo(name = "duration") val duration: Long?
)
