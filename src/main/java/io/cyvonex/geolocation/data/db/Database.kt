package io.cyvonex.geolocation.data.db

import androidx.room.RoomDatabase
import io.cyvonex.geolocation.data.model.LocationModel

/**
 * Room database definition.
 *
 * - Registers the LocationModel entity.
 * - Exposes the DAO for location operations.
 */
@androidx.room.Database(entities = [LocationModel::class], version = 3)
abstract class Database : RoomDatabase() {
    /** Provides access to locationDao for Database queries*/
    abstract fun locationDao(): LocationDao
}
