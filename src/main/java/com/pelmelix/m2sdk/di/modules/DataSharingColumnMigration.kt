/*
 * Moves the schema from 70 to 71 by adding an isDataSharing flag to five data tables and to both
 * counter tables, so every row that already exists starts with the value 1.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 70 to 71
 *
 * This migration adds the isDataSharing column to the data tables
 * and to the Counter tables
 *
 */
class DataSharingColumnMigration : Migration(70, 71) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE mnsi_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;")
        database.execSQL("ALTER TABLE location_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;")
        database.execSQL("ALTER TABLE diagnostics_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;")

        database.execSQL("ALTER TABLE no_network_signal_tbl ADD COLUMN isDataSharing INTEGER DEFAULT 1;")
        // Unlike the data tables, the counter columns are NOT NULL; SQLite accepts that in ADD
        // COLUMN only because a non-null default is given.
        database.execSQL("ALTER TABLE CounterInt ADD COLUMN isDataSharing INTEGER NOT NULL DEFAULT 1;")
        database.execSQL("ALTER TABLE CounterLong ADD COLUMN isDataSharing INTEGER NOT NULL DEFAULT 1;")
    }
}
