/*
 * Moves the schema from 72 to 73 by adding a nullable packetLoss float column to diagnostics_tbl.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class PacketLossMigration : Migration(72, 73) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE diagnostics_tbl ADD COLUMN packetLoss FLOAT DEFAULT NULL;")
    }
}
