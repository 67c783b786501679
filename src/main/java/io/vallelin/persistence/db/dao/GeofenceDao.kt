/*
 * Room data access for geofence_table: plain queries, inserts that replace conflicting rows,
 * updates, deletes, a row count and a full wipe. updateTransitions combines a load and an update
 * inside one transaction to extend an entity's stored transitions.
 */
package io.vallelin.persistence.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.vallelin.persistence.db.entity.GeoFenceEntity

@Dao
interface GeofenceDao {

    @Query("SELECT * FROM geofence_table")
    fun loadAllGeofences(): List<GeoFenceEntity>

    @Query("SELECT * FROM geofence_table WHERE requestId == :requestId")
    fun loadGeofenceForRequestId(requestId: String): GeoFenceEntity

    @Query("SELECT * FROM geofence_table WHERE transitions LIKE :transition")
    fun loadGeofences(transition: Int): List<GeoFenceEntity>

    @Query("SELECT * FROM geofence_table WHERE latitude = :latitude AND longitude = :longitude")
    fun loadGeofencesAtLocation(latitude: Double, longitude: Double): List<GeoFenceEntity>

    /**
     * REPLACE deletes any existing row with a clashing key and writes the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<GeoFenceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: GeoFenceEntity)

    @Update
    fun update(entity: GeoFenceEntity)

    @Update
    fun updateAll(entities: List<GeoFenceEntity>)

    /**
     * Atomically update the transitions list inside a
     * [GeoFenceEntity] instance at the DB layer
     */
    @Transaction
    fun updateTransitions(
            requestId: String,
            newTransitions: List<Int>) {
        // Existing transitions are kept and the new ones appended with no deduplication, so [1, 2]
        // plus [2, 4] stores [1, 2, 2, 4]. Room's update matches the copied entity by its primary
        // key.
        loadGeofenceForRequestId(requestId)?.let { entity ->
            val transitions = entity.transitions.toMutableList() + newTransitions
            update(entity.copy(transitions = transitions))
        }
    }

    @Delete
    fun delete(entity: GeoFenceEntity)

    @Delete
    fun deleteAll(entities: List<GeoFenceEntity>)

    @Query("SELECT COUNT(*) FROM geofence_table")
    fun countAllGeofences(): Int

    @Query("DELETE FROM geofence_table")
    fun deleteAllRowsInTable()
}
