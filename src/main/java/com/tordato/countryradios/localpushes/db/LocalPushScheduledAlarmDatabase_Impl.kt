/*
 * Implements the abstract database for Room. It supplies the open delegate that creates, drops and
 * validates the scheduled_alarms table, the invalidation tracker that watches that table, and the
 * lazily built DAO. When the database opens, Room calls the delegate to create the tables in a new
 * file or to check the stored schema against the entity description. The identity hash kept in
 * room_master_table lets Room detect a file whose schema no longer matches version 1.
 */
package com.tordato.countryradios.localpushes.db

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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LocalPushScheduledAlarmDatabase_Impl : LocalPushScheduledAlarmDatabase() {
  /**
   * The DAO is created on the first request and then reused, so every scheduledAlarmDao call
   * returns the same object bound to this database.
   */
  private val _localPushScheduledAlarmDao: Lazy<LocalPushDao> = lazy {
    ScheduledAlarmDaoImpl(this)
  }

  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version and must equal the version in the Database
    // annotation. The two strings are the schema's identity hashes, which Room compares with the
    // stored one.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "1ae43528d69f0eb70fd1ebd9f9e2c7b8", "89561cb6c194d55c53bfc9e40c244dcf") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The composite primary key matches the entity's primaryKeys, so inserting the same triple
        // a second time conflicts, and the DAO's replace strategy resolves the conflict.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_alarms` (`category_key` TEXT NOT NULL, `days_after_first_open` INTEGER NOT NULL, `offset_minutes` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, PRIMARY KEY(`category_key`, `days_after_first_open`, `offset_minutes`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Records the current identity hash so that later opens can compare it; INSERT OR REPLACE
        // keeps a single row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ae43528d69f0eb70fd1ebd9f9e2c7b8')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `scheduled_alarms`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before a migration and removes full-text sync triggers; this schema declares no
      // shadow tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Builds the expected table column by column. Each Column takes a name, an SQL type, a
        // not-null flag and a primary-key position, where 0 means the column is not in the key.
        // Here category_key, days_after_first_open and offset_minutes are 1, 2 and 3, and
        // request_code is 0.
        val _columnsScheduledAlarms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScheduledAlarms.put("category_key", TableInfo.Column("category_key", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("days_after_first_open", TableInfo.Column("days_after_first_open",
            "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("offset_minutes", TableInfo.Column("offset_minutes", "INTEGER",
            true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("request_code", TableInfo.Column("request_code", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduledAlarms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduledAlarms: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScheduledAlarms: TableInfo = TableInfo("scheduled_alarms", _columnsScheduledAlarms,
            _foreignKeysScheduledAlarms, _indicesScheduledAlarms)
        val _existingScheduledAlarms: TableInfo = read(connection, "scheduled_alarms")
        // The description read from the file must equal the expected one in columns, foreign keys
        // and indices. Any difference, such as a nullable column or a reordered key, returns a
        // failed result that carries both descriptions.
        if (!_infoScheduledAlarms.equals(_existingScheduledAlarms)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scheduled_alarms(com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmEntity).
              | Expected:
              |""".trimMargin() + _infoScheduledAlarms + """
              |
              | Found:
              |""".trimMargin() + _existingScheduledAlarms)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only scheduled_alarms is observed; there are no shadow tables or views to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scheduled_alarms")
  }

  public override fun clearAllTables() {
    // Deletes every row of scheduled_alarms; false tells the call the table has no foreign keys.
    super.performClear(false, "scheduled_alarms")
  }

  public override
      fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> =
        mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(LocalPushDao::class, ScheduledAlarmDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun scheduledAlarmDao(): LocalPushDao = _localPushScheduledAlarmDao.value
}
