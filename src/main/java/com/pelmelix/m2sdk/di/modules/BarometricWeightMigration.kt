package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 71 to 72
 *
 * This migration adds the barometric & indoor/outdoor weight columns to the
 * no_network_signal_tbl table
 *
 */
class BarometricWeightMigration : Migration(71, 72) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows from before version 72 read 0.0 rather than NULL, so an old row looks like a zero
        // reading.
        database.execSQL("ALTER TABLE no_network_signal_tbl ADD COLUMN barometric FLOAT DEFAULT 0.0;")
        database.execSQL("ALTER TABLE no_network_signal_tbl ADD COLUMN indoorOutdoorWeight FLOAT DEFAULT 0.0;")
    }
}
