/*
 * Keeps measurements and test-execution stats in a local SQLite database, encrypting each JSON
 * payload with the key from KeystoreAesCipher before inserting it and decrypting it on load.
 * Measurements are read oldest-first, at most 200 at a time, and removed by id or by age. Stats
 * are read and removed by whether they fall before midnight UTC of a given TrueTime's day. The
 * public data methods catch exceptions and return -1, a possibly partial list, or nothing.
 */
package sdk.network

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Calendar
import java.util.TimeZone
import sdk.data.SampleBase
import sdk.data.enums.MeasurementType
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.time.TrueTime
import sdk.network.data.local.db.Measurement

class CrowdDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "CrowdDatabase.db", null, 2) {

    /**
     * Returns the new row id, or -1 when the sample is at or before the cutoff or anything throws.
     * The stored timestamp is the time of saving, not the sample's own time, so
     * deleteOldMeasurements ages rows by when they were saved.
     */
    fun saveMeasurement(type: MeasurementType, data: SampleBase): Long {
        try {
            var json = JsonConverter.toJsonString(data)

            // Samples dated up to 2026-01-01 00:00 UTC are not stored
            if (data.time.timestamp <= 1767225600000L) {
                return -1
            }

            var secret = KeystoreAesCipher.getOrCreateKey()
            var encrypandMe = KeystoreAesCipher.encrypt(json, secret)
            var vals = ContentValues().apply {
                put("timestamp", System.currentTimeMillis())
                put("measurement_type", type.name)
                put("measurement_value", encrypandMe)
            }

            return writableDatabase.insert("measurement", null, vals)
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Returns up to 200 rows in ascending timestamp order, so repeated load-then-delete passes
     * drain the oldest rows first. A row whose payload fails to decrypt is still returned, with
     * empty jsonData. An unknown type name makes valueOf throw, which ends the loop and returns
     * the rows read so far.
     */
    fun loadMeasurements(): ArrayList<Measurement> {
        var list = ArrayList<Measurement>()
        val db = readableDatabase
        try {
            var secret = KeystoreAesCipher.getOrCreateKey()
            var cursor: Cursor = db.query(
                "measurement", null, null, null, null, null, "timestamp", 200.toString()
            )

            cursor.use { c ->
                while (c.moveToNext()) {
                    var rowId = c.getLong(c.getColumnIndexOrThrow("id"))
                    var ts = c.getLong(c.getColumnIndexOrThrow("timestamp"))

                    var tyStr = c.getString(c.getColumnIndexOrThrow("measurement_type"))
                    var tyVal = MeasurementType.valueOf(tyStr)

                    var raw = c.getString(c.getColumnIndexOrThrow("measurement_value"))
                    var decoded: String = try {
                        KeystoreAesCipher.decrypt(raw, secret)
                    } catch (e: Exception) {
                        ""
                    }

                    list.add(
                        Measurement(
                            id = rowId, timestamp = ts, type = tyVal, jsonData = decoded
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
        return list
    }

    /**
     * Builds one "?" per id so each id is bound as an argument. For example, ids [4, 9] give "id
     * IN (?,?)" with args ["4","9"]. An empty list returns early because "IN ()" is not valid SQL.
     */
    fun deleteMeasurements(ids: List<Long>) {
        if (ids.isEmpty()) return
        val db = writableDatabase
        val wherePlaceholders = ids.joinToString(",") { "?" }
        val argList = ids.map { it.toString() }.toTypedArray()
        try {
            db.delete("measurement", "id IN ($wherePlaceholders)", argList)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes rows saved strictly before threshold, in epoch milliseconds; a row exactly at
     * threshold stays.
     */
    fun deleteOldMeasurements(threshold: Long) {
        val db = writableDatabase
        try {
            db.delete("measurement", "timestamp < ?", arrayOf(threshold.toString()))
        } catch (e: Exception) {
        }
    }

    /**
     * Inserts only records whose timestampMillis is after the same cutoff saveMeasurement uses.
     * Here the stored timestamp is the record's own time, not the save time.
     */
    fun saveStats(record: TestExecutionRecord) {
        try {
            var raw = JsonConverter.toJsonString(record)
            var secret = KeystoreAesCipher.getOrCreateKey()
            var encry = KeystoreAesCipher.encrypt(raw, secret)

            if (record.timestampMillis > 1767225600000L) {
                var cv = ContentValues().apply {
                    put("timestamp", record.timestampMillis)
                    put("stats_data", encry)
                }
                writableDatabase.insert("stats", null, cv)
            }
        } catch (e: Exception) {
            // İşlem hata verirse sessizce atla
        }
    }

    /**
     * Returns only records stamped before 00:00:00.000 UTC of the day containing time, so the
     * current UTC day is left out. For example, with time at 14:30 UTC, a record from 23:59 the
     * previous day is included and one from 00:01 today is not. Rows that fail to decrypt are
     * skipped. A JSON parse failure ends the loop and keeps what was read.
     */
    fun loadStats(time: TrueTime): ArrayList<TestExecutionRecord> {
        var list = ArrayList<TestExecutionRecord>()
        val db = readableDatabase
        try {
            // gece 00:00 (UTC)
            var cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.timeInMillis = time.timestamp
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val todayStartMs = cal.timeInMillis

            val secret = KeystoreAesCipher.getOrCreateKey()

            val cursor = db.query(
                "stats", null, "timestamp < ?", arrayOf(todayStartMs.toString()), null, null, null
            )

            cursor.use { c ->
                while (c.moveToNext()) {
                    var col = c.getColumnIndexOrThrow("stats_data")
                    var raw = c.getString(col)
                    val jsonStr = try {
                        KeystoreAesCipher.decrypt(raw, secret)
                    } catch (e: Exception) {
                        continue
                    }
                    val rec = JsonConverter.fromJson(jsonStr, TestExecutionRecord::class.java)
                    list.add(rec)
                }
            }
        } catch (e: Exception) {
        }
        return list
    }

    /**
     * Computes the same UTC-midnight cutoff as loadStats. Calling it with the same time after
     * loadStats therefore removes the rows loadStats selected, including any it skipped for
     * failing to decrypt.
     */
    fun deleteStatsBefore(time: TrueTime) {
        val db = writableDatabase
        var cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = time.timestamp
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        var ms = cal.timeInMillis
        try {
            db.delete("stats", "timestamp < ?", arrayOf(ms.toString()))
        } catch (e: Exception) {
        }
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // WAL mode (Write-Ahead Logging) ile rollback journal yerine WAL kullanılır
        db.enableWriteAheadLogging()
    }

    /**
     * Creates all three tables at version 2, so a fresh install never passes through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
        CREATE TABLE measurement (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            measurement_type TEXT NOT NULL,
            measurement_value TEXT NOT NULL
        )"""
        )
        db.execSQL(
            """
        CREATE TABLE preferences (
            key TEXT PRIMARY KEY,
            value TEXT
        )"""
        )
        db.execSQL(
            """
        CREATE TABLE stats (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            stats_data TEXT NOT NULL
        )"""
        )
    }

    /**
     * Version 1 databases had no stats table, so upgrading from 1 adds it. The statement must
     * match the one in onCreate so both paths end with the same schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1) {
            db.execSQL(
                """
        CREATE TABLE stats (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            stats_data TEXT NOT NULL
        )"""
            )
        }
    }

    companion object {

        @Volatile
        private var INSTANCE: CrowdDatabaseHelper? = null
    }
}
