/*
 * Defines the SQLite schema behind Database and hands out its DAO. Room calls createOpenDelegate
 * when it opens the file. createAllTables builds the one LocationModel table and records the
 * identity hash, onValidateSchema compares the live table with the expected columns, and onOpen
 * starts invalidation tracking. locationDao builds LocationDao_Impl on first use and returns that
 * same object afterwards.
 */
package io.cyvonex.geolocation.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Room's implementation of [Database] (found by Room.databaseBuilder under this name), in the form of the
 * generated databases of the program (no annotation processor runs in this build). One table of
 * [io.cyvonex.geolocation.data.model.LocationModel] rows, keyed by the time each row was stored.
 */
class Database_Impl : Database() {
    private val _locationDao: Lazy<LocationDao> = lazy { LocationDao_Impl(this) }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // 3 is the schema version; the two strings are the identity hashes Room compares with the
        // one stored in room_master_table when the file is opened.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
            "5ca7ed67c22d9332503d57a8311945dc", "5ca7ed67c22d9332503d57a8311945dc") {
            override fun createAllTables(connection: SQLiteConnection) {
                // Every column is NOT NULL and createdAt alone is the primary key, so there is at
                // most one row per millisecond of storing.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `LocationModel` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `provider` TEXT NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `systs` TEXT NOT NULL, `type` TEXT NOT NULL, `batteryPercent` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`createdAt`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row id 42 holds the identity hash, and INSERT OR REPLACE keeps that single row
                // current when the tables are created again.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ca7ed67c22d9332503d57a8311945dc')")
            }

            // Drops only the data table; room_master_table stays.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `LocationModel`")
            }

            override fun onCreate(connection: SQLiteConnection) {
            }

            override fun onOpen(connection: SQLiteConnection) {
                // Starts invalidation tracking on each open, so observers of LocationModel hear
                // about writes.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                // Room's step before migrations; no FTS tables are created here, so it has no
                // triggers of its own to remove.
                dropFtsSyncTriggers(connection)
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Builds the expected TableInfo from the same ten columns as createAllTables and
            // compares it with what read finds in the file; any difference in a name, type,
            // nullability or key position fails validation.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The arguments are the name, the SQL type, not-null, the position in the primary
                // key (0 for none) and no default value.
                _columns.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("provider", TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("speed", TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("accuracy", TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("systs", TableInfo.Column("systs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("batteryPercent", TableInfo.Column("batteryPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _info = TableInfo("LocationModel", _columns, mutableSetOf(), mutableSetOf())
                val _existing: TableInfo = read(connection, "LocationModel")
                // A mismatch returns false with both descriptions, and Room reports it as an error
                // when opening the database.
                if (!_info.equals(_existing)) {
                    return RoomOpenDelegate.ValidationResult(false,
                        "LocationModel(io.cyvonex.geolocation.data.model.LocationModel).\n Expected:\n" + _info +
                            "\n Found:\n" + _existing)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Tracks the single table, with no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "LocationModel")

    override fun clearAllTables() {
        // false because the table has no foreign keys to defer while it is emptied.
        super.performClear(false, "LocationModel")
    }

    /**
     * The DAO needs no type converters, so the map lists it with an empty list.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
        mutableMapOf(LocationDao::class to LocationDao_Impl.getRequiredConverters())

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * No auto-migrations or migration specs are declared.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf()

    /**
     * Lazy, so one LocationDao_Impl serves every caller of this database.
     */
    override fun locationDao(): LocationDao = _locationDao.value
}
