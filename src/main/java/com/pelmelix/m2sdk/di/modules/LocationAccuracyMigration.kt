/*
 * Moves the schema from 73 to 74 by adding three nullable float columns for accuracy and altitude
 * to location_tbl and a nullable nrTimingAdvance integer to mnsi_tbl.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class LocationAccuracyMigration : Migration(73, 74) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows read NULL in all four new columns.
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN verticalAccuracyMeters FLOAT DEFAULT NULL;")
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN mslAltitudeMeters FLOAT DEFAULT NULL;")
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN mslAccuracyMeters FLOAT DEFAULT NULL;")
        database.execSQL("ALTER TABLE mnsi_tbl ADD COLUMN nrTimingAdvance INTEGER DEFAULT NULL;")
    }
}
