/*
 * Writes LocationModel rows through Room: insert opens a blocking write transaction on the
 * database and runs a prepared INSERT OR REPLACE whose ten placeholders the adapter fills from the
 * entity.
 */
package io.cyvonex.geolocation.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.cyvonex.geolocation.data.model.LocationModel
import kotlin.reflect.KClass

/**
 * Room's implementation of [LocationDao], in the form of the generated DAOs of the program (no annotation
 * processor runs in this build).
 */
class LocationDao_Impl(private val __db: RoomDatabase) : LocationDao {

    private val __insertAdapterOfLocationModel = object : EntityInsertAdapter<LocationModel>() {
        // OR REPLACE: a row with a createdAt that is already stored overwrites the earlier row
        // instead of failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `LocationModel` (`latitude`,`longitude`,`provider`,`speed`,`accuracy`,`time`,`systs`,`type`,`batteryPercent`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        // Indexes start at 1 and follow the column list of the query; the float fields are widened
        // to double for the REAL columns, and batteryPercent to long.
        override fun bind(statement: SQLiteStatement, entity: LocationModel) {
            statement.bindDouble(1, entity.latitude)
            statement.bindDouble(2, entity.longitude)
            statement.bindText(3, entity.provider)
            statement.bindDouble(4, entity.speed.toDouble())
            statement.bindDouble(5, entity.accuracy.toDouble())
            statement.bindLong(6, entity.time)
            statement.bindText(7, entity.systs)
            statement.bindText(8, entity.type)
            statement.bindLong(9, entity.batteryPercent.toLong())
            statement.bindLong(10, entity.createdAt)
        }
    }

    /**
     * Blocks the calling thread; the arguments ask for a writable connection inside a transaction.
     */
    override fun insert(location: LocationModel) = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfLocationModel.insert(_connection, location)
    }

    companion object {
        /**
         * Empty because no field needs a type converter.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
