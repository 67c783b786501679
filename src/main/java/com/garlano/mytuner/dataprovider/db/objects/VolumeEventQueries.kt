package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import java.util.Date

/**
 * Volume changes of the user (GDAOAppVolumeChangeEvent rows), kept in their own table, which is
 * made on first use.
 */
object VolumeEventQueries {

    fun insert(session: DaoSession, startDate: Date, startVolume: Float, endVolume: Float) {
        val db = session.database
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS \"app_volume_change_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"START_DATE\" TEXT," +
                "\"START_VOLUME\" REAL," +
                "\"END_VOLUME\" REAL);"
        )
        db.execSQL(
            "INSERT INTO \"app_volume_change_events\" (\"START_DATE\", \"START_VOLUME\", \"END_VOLUME\") VALUES (?, ?, ?)",
            arrayOf<Any>(DateTimeHelpers.formatDateToServer(startDate), startVolume, endVolume)
        )
    }
}
