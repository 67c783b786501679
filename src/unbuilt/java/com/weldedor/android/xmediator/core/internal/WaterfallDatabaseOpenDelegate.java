/*
 * Room open delegate for a database with two tables, waterfall_results and impression_details.
 * Room calls createAllTables on a new database, dropAllTables when it discards the schema, onOpen
 * after opening, the migrate hooks around migrations, and onValidateSchema to compare the live
 * tables with the expected layout. The column definitions in createAllTables and onValidateSchema
 * must change together. The identity hash passed to the constructor must also stay equal to the
 * one written into room_master_table.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class WaterfallDatabaseOpenDelegate extends RoomOpenDelegate {
    public final XMediatorDatabase_Impl database;

    public WaterfallDatabaseOpenDelegate(XMediatorDatabase_Impl database) {
        // The base class receives a schema version number and two hash strings; the first one is
        // the identity_hash written in createAllTables.
        super(5, "8076848e50679fe2826e679ee79c8698", "3e5faef09755ea015c2823cfeb4d7492");
        this.database = database;
    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // IF NOT EXISTS lets this statement run on a database that already has the table. id is an
        // autoincrementing primary key, and every other column is NOT NULL.
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS `waterfall_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_unit` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `network` TEXT NOT NULL, `session_counter` INTEGER NOT NULL, `ecpm` REAL NOT NULL, `latency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS `impression_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_unit` TEXT NOT NULL, `session_counter` INTEGER NOT NULL, `time_to_show` INTEGER NOT NULL, `ad_type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites it, so
        // after creation the stored hash matches the one this delegate declares.
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection,
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8076848e50679fe2826e679ee79c8698')");
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `waterfall_results`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `impression_details`");
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        XMediatorDatabase_Impl.initTracker(database, connection);
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Room's helper removes any full-text-search sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        Map<String, TableInfo.Column> columnsWaterfall = new LinkedHashMap<>();
        // Column arguments are name, type, notNull, primary key position (1 only for id, 0
        // elsewhere), default value (none) and a created-from flag. Every column in both tables is
        // notNull.
        columnsWaterfall.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columnsWaterfall.put("ad_unit", new TableInfo.Column("ad_unit", "TEXT", true, 0, null, 1));
        columnsWaterfall.put("ad_type", new TableInfo.Column("ad_type", "TEXT", true, 0, null, 1));
        columnsWaterfall.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, 1));
        columnsWaterfall.put("session_counter", new TableInfo.Column("session_counter", "INTEGER", true, 0, null, 1));
        columnsWaterfall.put("ecpm", new TableInfo.Column("ecpm", "REAL", true, 0, null, 1));
        columnsWaterfall.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, 1));
        columnsWaterfall.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> foreignKeysWaterfall = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> indicesWaterfall = new LinkedHashSet<>();
        // No foreign keys or indices are expected, so an extra index on the live table makes the
        // comparison fail.
        TableInfo infoWaterfall = new TableInfo("waterfall_results", columnsWaterfall, foreignKeysWaterfall, indicesWaterfall);
        TableInfo.Companion companion = TableInfo.Companion;
        // read loads the table's actual layout from the connection, and equals compares it with
        // the expected description.
        TableInfo existingWaterfall = companion.read(connection, "waterfall_results");
        if (!infoWaterfall.equals(existingWaterfall)) {
            // A mismatch ends validation at this table, so impression_details is not checked. The
            // message names the entity class and prints the expected and found layouts.
            return new RoomOpenDelegate.ValidationResult(false,
                    "waterfall_results(com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity).\n Expected:\n"
                    + infoWaterfall + "\n Found:\n" + existingWaterfall);
        }
        Map<String, TableInfo.Column> columnsImpressionDetails = new LinkedHashMap<>();
        columnsImpressionDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columnsImpressionDetails.put("ad_unit", new TableInfo.Column("ad_unit", "TEXT", true, 0, null, 1));
        columnsImpressionDetails.put("session_counter", new TableInfo.Column("session_counter", "INTEGER", true, 0, null, 1));
        columnsImpressionDetails.put("time_to_show", new TableInfo.Column("time_to_show", "INTEGER", true, 0, null, 1));
        columnsImpressionDetails.put("ad_type", new TableInfo.Column("ad_type", "TEXT", true, 0, null, 1));
        columnsImpressionDetails.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> foreignKeysImpressionDetails = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> indicesImpressionDetails = new LinkedHashSet<>();
        TableInfo infoImpressionDetails = new TableInfo("impression_details", columnsImpressionDetails,
                foreignKeysImpressionDetails, indicesImpressionDetails);
        TableInfo existingImpressionDetails = companion.read(connection, "impression_details");
        if (!infoImpressionDetails.equals(existingImpressionDetails)) {
            return new RoomOpenDelegate.ValidationResult(false,
                    "impression_details(com.drabenex.xmediator.core.infrastructure.room.ImpressionDetailsEntity).\n Expected:\n"
                    + infoImpressionDetails + "\n Found:\n" + existingImpressionDetails);
        }
        // Reaching this point means both tables matched; a true result with a null message signals
        // success.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}
