/*
 * Moves the schema from 74 to 75 by adding a nullable bssid text column to wifi_tbl; existing rows
 * read NULL.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class BssidMigration : Migration(74, 75) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN bssid TEXT DEFAULT NULL;")
    }
}
