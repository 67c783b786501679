/*
 * Provides the checks DatabaseManager runs on a database file before using it, as extension
 * members on SQLiteDatabase, plus a debuggable-flag test on Context. Each public member delegates
 * to a private helper. Reading the version rethrows any failure, while the other checks fold
 * failures into their Boolean result, so one failing query does not abort validation.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao
import timber.log.Timber
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

@Suppress("unused", "WeakerAccess")
object DatabaseUtils {
    @JvmStatic
    fun SQLiteDatabase.getSchemaVersion(): Int {
        return readSchemaVersion(this)
    }

    @JvmStatic
    val Context.isAppDebuggable: Boolean
        get() = checkDebuggableFlag(this)

    fun SQLiteDatabase.hasServerTimestamp(): Boolean {
        return readServerTimestamp()
    }

    /**
     * Run a dry-run of the NearbyRadios query to check if it would fail.
     *
     * Returns `true` if the query ran successfully.
     */
    fun SQLiteDatabase.hasNearbyRadios(): Boolean {
        return runNearbyRadiosQuery()
    }

    fun SQLiteDatabase.hasCurrentSchema(): Boolean {
        return hasSchemaVersion()
    }

    fun SQLiteDatabase.hasTable(tableName: String): Boolean {
        return hasTableOrView(tableName)
    }

    private fun readSchemaVersion(database: SQLiteDatabase): Int {
        val SQL_GET_DB_VERSION = "SELECT value FROM settings WHERE key LIKE 'setting_key.database_version'"
        // Read current version
        try {
            database.rawQuery(SQL_GET_DB_VERSION, null)
                .use { cursor ->
                    cursor.moveToFirst()
                    // Throws when no row matches, because getString then reads an invalid cursor
                    // position. It also throws when the value is null, or when a part is not
                    // numeric and toInt fails. All of these are logged and rethrown.
                    val dbVersion = cursor.getString(0)!!
                    // Convert dotted version string to integer
                    val parts = dbVersion.split(".")
                    var result = 0
                    // Each dotted part fills three decimal digits, and at least three parts are
                    // used. "10.4.7" gives (10*1000+4)*1000+7 = 10004007, and "2.1" gives 2001000
                    // because the missing third part counts as 0.
                    for (i in 0..<max(3, parts.size)) {
                        val part = parts.getOrNull(i)
                        result = result * 1000 + (part?.toInt() ?: 0)
                    }
                    return result
                }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            throw e
        }
    }

    private fun checkDebuggableFlag(context: Context): Boolean {
        // The named infix and binds tighter than != in Kotlin, so the flag is masked before the
        // comparison.
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    private fun SQLiteDatabase.readServerTimestamp(): Boolean {
        val columns = arrayOf(GDAOSettingsDao.Properties.Value.columnName)
        val whereClause = GDAOSettingsDao.Properties.Key.columnName + "=?"
        val whereArgs = arrayOf("setting_key.server_timestamp")
        // True only when a settings row with that key exists and its value, read as a long, is
        // above zero. Any Throwable, such as a missing table, gives false.
        return try {
            this.query(
                "settings",
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                null
            ).use { cursor -> cursor.moveToFirst() && cursor.getLong(0) > 0 }
        } catch (e: Throwable) {
            false
        }
    }

    private fun SQLiteDatabase.hasTableOrView(tableName: String): Boolean {
        // As the two helpers below are written, this returns false only when the name is listed in
        // sqlite_master and that table holds at least one row. A failed query on either side
        // counts as true.
        return tableExists(tableName) || hasRows(tableName)
    }

    private fun SQLiteDatabase.tableExists(tableName: String): Boolean {
        return try {
            val query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name LIKE '$tableName'"
            this.rawQuery(query, null)?.use { it.count == 0 } ?: true
        } catch (e: Exception) {
            true
        }
    }

    private fun SQLiteDatabase.hasRows(tableName: String): Boolean {
        return try {
            val query = "SELECT COUNT(*) FROM '$tableName'"
            this.rawQuery(query, null)?.use {
                if (it.moveToFirst()) {
                    it.getInt(0) == 0
                } else {
                    true
                }
            } ?: true
        } catch (e: Exception) {
            true
        }
    }

    private fun SQLiteDatabase.hasSchemaVersion(): Boolean {
        return readSchemaVersion(this) == DaoMaster.SCHEMA_VERSION
    }

    private fun SQLiteDatabase.runNearbyRadiosQuery(): Boolean {
        try {
            // Probes with a fixed point and a box 20 degrees each way. The latitude bounds are
            // 21.15851 and 61.15851, clamped to ±90, and the longitude bounds are -28.633609 and
            // 11.366391, with no clamping. ?7 is cos² of the latitude, about 0.567 here. It scales
            // the squared longitude gap, so a degree of longitude weighs less than a degree of
            // latitude in the ordering.
            val latitude = 41.15851
            val longitude = -8.633609
            // Half-size of the search box, in degrees
            val radiusLatitude = 20.0
            val radiusLongitude = 20.0

            val params = arrayOf<String?>(
                (max(latitude - radiusLatitude, -90.0)).toString(),
                (min(latitude + radiusLatitude, 90.0)).toString(),
                (longitude - radiusLongitude).toString(),
                (longitude + radiusLongitude).toString(),
                latitude.toString(),
                longitude.toString(),
                (cos(Math.toRadians(latitude)).pow(2.0)).toString()
            )

            this.rawQuery(
                """SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
         FROM radio r
         INNER JOIN radios_cities rc ON rc.radio=r.id
         INNER JOIN city c ON rc.city=c.id
         WHERE NOT r.hidden
             AND c.latitude>?1
             AND c.latitude<?2
             AND c.longitude>?3
             AND c.longitude<?4
         ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC
         LIMIT 20""",
                params
            ).use {
                // moveToFirst makes the statement run, so SQL errors and missing tables or columns
                // surface here. An empty result still returns true.
                it.moveToFirst()
                return true
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            e.printStackTrace()
        }
        return false
    }

}
