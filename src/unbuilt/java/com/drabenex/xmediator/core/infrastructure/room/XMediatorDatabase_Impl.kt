/*
 * Supplies Room's concrete wiring for XMediatorDatabase: the open delegate, an invalidation
 * tracker and table clearing over the same two tables, no auto-migrations, and one DAO built
 * lazily for each database instance through the companion's createDao.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import com.weldedor.android.xmediator.core.internal.DataSource
import com.weldedor.android.xmediator.core.internal.WaterfallDatabaseOpenDelegate
import com.weldedor.android.xmediator.core.internal.WaterfallResultDaoImpl
import kotlin.reflect.KClass

internal class XMediatorDatabase_Impl : XMediatorDatabase() {
  /**
   * Built on the first waterfallDao read and reused after that; lazy's default synchronized mode
   * makes concurrent first reads share one instance.
   */
  private val daoDelegate: DataSource by lazy {
    createDao(this)
  }

  public override fun createOpenDelegate(): RoomOpenDelegateMarker = WaterfallDatabaseOpenDelegate(this)

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val migrations: MutableList<Migration> = mutableListOf()
    return migrations
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These table names must match the entities' tables, or observers of those tables get no
    // change notifications.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "waterfall_results", "impression_details")
  }

  public override fun clearAllTables() {
    // Clears the same two tables the tracker watches, so the two lists must change together.
    performClear(false, "waterfall_results", "impression_details")
  }

  /**
   * DataSource is listed with no converter classes, so Room needs no type converters to be
   * provided.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mutableMapOf(
      DataSource::class to emptyList<KClass<*>>())

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  override val waterfallDao: DataSource
    get() = daoDelegate

  public companion object {
    internal fun createDao(_db: XMediatorDatabase_Impl): WaterfallResultDaoImpl =
        WaterfallResultDaoImpl(_db)

    /**
     * Hands an open connection to Room's internal tracker setup for this database.
     */
    internal fun initTracker(_db: XMediatorDatabase_Impl, _connection: SQLiteConnection) {
      _db.internalInitInvalidationTracker(_connection)
    }
  }
}
