package com.pelmelix.m2sdk.di.modules

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration from version 1 to 68
 *
 * This migration makes no schema changes.
 */
class BaselineMigration : Migration(1, 68) {
    /**
     * The empty body gives Room a path from version 1 straight to 68 without touching any table.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}
