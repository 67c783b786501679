/*
 * Moves the schema from 76 to 77 by adding nullable IPv4 and IPv6 gateway text columns to
 * wifi_tbl; existing rows start NULL.
 */
package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class GatewayIpVersionMigration : Migration(76, 77) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN gateway_ip_v4 TEXT DEFAULT NULL;")
        database.execSQL("ALTER TABLE wifi_tbl ADD COLUMN gateway_ip_v6 TEXT DEFAULT NULL;")
    }
}
