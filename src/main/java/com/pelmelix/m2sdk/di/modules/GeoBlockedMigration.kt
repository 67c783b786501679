/*
 * Moves the schema from 77 to 78 by adding an isGeoBlocked flag to the five data tables; the
 * counter tables changed in the 70 to 71 step are left alone.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 77 to 78
 *
 * This migration adds the isGeoBlocked column to the data tables.
 */
class GeoBlockedMigration : Migration(77, 78) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows get 0, but the column still accepts NULL because no NOT NULL constraint is
        // given.
        database.execSQL("ALTER TABLE mnsi_tbl ADD COLUMN isGeoBlocked INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN isGeoBlocked INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN isGeoBlocked INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE diagnostics_tbl ADD COLUMN isGeoBlocked INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE no_network_signal_tbl ADD COLUMN isGeoBlocked INTEGER DEFAULT 0;")
    }
}
