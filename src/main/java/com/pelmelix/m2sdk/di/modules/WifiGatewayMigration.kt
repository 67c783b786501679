/*
 * Moves the schema from 75 to 76 by adding four nullable columns to wifi_tbl: a gateway address, a
 * connected integer, and two text columns for neighbor and UPnP scan data.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class WifiGatewayMigration : Migration(75, 76) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN gateway_ip TEXT DEFAULT NULL;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN connected INTEGER DEFAULT NULL;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN wifi_neighbors TEXT DEFAULT NULL;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN wifi_upnp_scan_results TEXT DEFAULT NULL;")
    }
}
