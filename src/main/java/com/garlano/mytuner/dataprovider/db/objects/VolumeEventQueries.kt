/*
 * Stores and reads volume change events, each a start time with the volume before and after. It
 * converts between the greenDAO entity and the immutable Event value.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppVolumeChangeEvent as VolumeEventEntity
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date

object VolumeEventQueries {

    @JvmStatic
    fun clear(session: DaoSession) {
        session.volumeEventDao.deleteAll()
    }

    @JvmStatic
    fun loadAll(session: DaoSession): List<Event> {
        return session.volumeEventDao.loadAll()
                .map { item -> item.toVolumeEvent() }
    }

    @JvmStatic
    fun insert(session: DaoSession, startDate: Date, startVolume: Float, endVolume: Float) {
        // The date is stored as the string from DateUtils.formatDate, and Event.startDate holds
        // that same string when read back.
        session.volumeEventDao.insert(VolumeEventEntity().apply {
            this.startDate = DateUtils.formatDate(startDate)
            this.startVolume = startVolume
            this.endVolume = endVolume
        })
    }

    data class Event(
            val id: Long,
            val startDate: String,
            val startVolume: Float,
            val endVolume: Float
    )

    /**
     * Copies every column, including the row id, so callers can tell rows apart.
     */
    private fun VolumeEventEntity.toVolumeEvent() = Event(
            id = id,
            startDate = this.startDate,
            startVolume = this.startVolume,
            endVolume = this.endVolume
    )
}
