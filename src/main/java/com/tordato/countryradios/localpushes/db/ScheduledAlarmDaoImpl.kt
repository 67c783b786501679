/*
 * Carries out each LocalPushDao query on the database's connections. Every method wraps its work
 * in performSuspending, passing whether the work only reads and whether it needs a transaction.
 * The work then prepares a statement, binds arguments by 1-based position, steps the statement and
 * closes it. Reads turn result rows into entities through columns looked up by name, and writes
 * run in a transaction. The insert statement comes from an adapter built once and kept for the
 * life of the object.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ScheduledAlarmDaoImpl(
  __db: RoomDatabase,
) : LocalPushDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLocalPushScheduledAlarmEntity: EntityInsertAdapter<LocalPushScheduledAlarmEntity>
  init {
    this.__db = __db
    // The adapter binds the four values in the order of its column list, so positions 1 to 4 must
    // stay in step with that list.
    this.__insertAdapterOfLocalPushScheduledAlarmEntity = object : EntityInsertAdapter<LocalPushScheduledAlarmEntity>() {
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `scheduled_alarms` (`category_key`,`days_after_first_open`,`offset_minutes`,`request_code`) VALUES (?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: LocalPushScheduledAlarmEntity) {
        statement.bindText(1, entity.categoryKey)
        statement.bindLong(2, entity.daysAfterFirstOpen.toLong())
        statement.bindLong(3, entity.offsetMinutes.toLong())
        statement.bindLong(4, entity.requestCode.toLong())
      }
    }
  }

  /**
   * Writes in a transaction; an entity whose triple already exists replaces that row, including
   * its request code.
   */
  public override suspend fun insert(entity: LocalPushScheduledAlarmEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalPushScheduledAlarmEntity.insert(_connection, entity)
  }

  public override suspend fun findByKey(categoryKey: String): List<LocalPushScheduledAlarmEntity> {
    val _sql: String = "SELECT * FROM scheduled_alarms WHERE category_key = ?"
    // The arguments true and false mark the work as read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        // Column indices are looked up by name once, before stepping; a missing column throws
        // instead of reading the wrong slot.
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "category_key")
        val _columnIndexOfDaysAfterFirstOpen: Int = getColumnIndexOrThrow(_stmt,
            "days_after_first_open")
        val _columnIndexOfOffsetMinutes: Int = getColumnIndexOrThrow(_stmt, "offset_minutes")
        val _columnIndexOfRequestCode: Int = getColumnIndexOrThrow(_stmt, "request_code")
        val _result: MutableList<LocalPushScheduledAlarmEntity> = mutableListOf()
        // step returns true for each row and false after the last one, so an unknown key gives an
        // empty list, not null.
        while (_stmt.step()) {
          val _item: LocalPushScheduledAlarmEntity
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpDaysAfterFirstOpen: Int
          // SQLite integers come back as Long and are narrowed to Int; a stored value outside the
          // Int range would wrap.
          _tmpDaysAfterFirstOpen = _stmt.getLong(_columnIndexOfDaysAfterFirstOpen).toInt()
          val _tmpOffsetMinutes: Int
          _tmpOffsetMinutes = _stmt.getLong(_columnIndexOfOffsetMinutes).toInt()
          val _tmpRequestCode: Int
          _tmpRequestCode = _stmt.getLong(_columnIndexOfRequestCode).toInt()
          _item = LocalPushScheduledAlarmEntity(_tmpCategoryKey,_tmpDaysAfterFirstOpen,_tmpOffsetMinutes,_tmpRequestCode)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when binding, a column lookup or stepping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as findByKey, with no filter and no bound argument, and returns
   * every stored alarm.
   */
  public override suspend fun getAll(): List<LocalPushScheduledAlarmEntity> {
    val _sql: String = "SELECT * FROM scheduled_alarms"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "category_key")
        val _columnIndexOfDaysAfterFirstOpen: Int = getColumnIndexOrThrow(_stmt,
            "days_after_first_open")
        val _columnIndexOfOffsetMinutes: Int = getColumnIndexOrThrow(_stmt, "offset_minutes")
        val _columnIndexOfRequestCode: Int = getColumnIndexOrThrow(_stmt, "request_code")
        val _result: MutableList<LocalPushScheduledAlarmEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalPushScheduledAlarmEntity
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpDaysAfterFirstOpen: Int
          _tmpDaysAfterFirstOpen = _stmt.getLong(_columnIndexOfDaysAfterFirstOpen).toInt()
          val _tmpOffsetMinutes: Int
          _tmpOffsetMinutes = _stmt.getLong(_columnIndexOfOffsetMinutes).toInt()
          val _tmpRequestCode: Int
          _tmpRequestCode = _stmt.getLong(_columnIndexOfRequestCode).toInt()
          _item = LocalPushScheduledAlarmEntity(_tmpCategoryKey,_tmpDaysAfterFirstOpen,_tmpOffsetMinutes,_tmpRequestCode)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByKey(
    categoryKey: String,
    daysAfterFirstOpen: Int,
    offsetMinutes: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM scheduled_alarms WHERE category_key = ? AND days_after_first_open = ? AND offset_minutes = ?"
    // use closes the statement after the single step that performs the delete; deleting a triple
    // that is absent changes nothing and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, categoryKey)
      _argIndex = 2
      _stmt.bindLong(_argIndex, daysAfterFirstOpen.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, offsetMinutes.toLong())
      _stmt.step()
    }
  }

  public override suspend fun exists(
    categoryKey: String,
    daysAfterFirstOpen: Int,
    offsetMinutes: Int,
  ): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = ? AND days_after_first_open = ? AND offset_minutes = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in the order of the placeholders: the key as text, then days and
        // offset as Long.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, daysAfterFirstOpen.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offsetMinutes.toLong())
        val _result: Boolean
        // EXISTS yields one row holding 0 or 1, so step is expected to return true; the else
        // branch still falls back to false.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every day and offset for the key in one transaction; a key with no rows is a no-op.
   */
  public override suspend fun deleteAllByCategoryKey(categoryKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM scheduled_alarms WHERE category_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, categoryKey)
      _stmt.step()
    }
  }

  /**
   * Follows the same EXISTS pattern as exists, filtered on the key alone.
   */
  public override suspend fun hasAnyForCategoryKey(categoryKey: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The DAO reads and writes only String and Int columns, so it declares no converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
