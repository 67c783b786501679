/*
 * Logs what was heard on a radio as ListenEventEntity rows and reads them back through
 * ListenEvent, whose properties read the wrapped entity on each access. insertEvent works out a
 * zapping flag from how long ago the metadata started. It stores both the metadata start and the
 * insert time.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.ListenEventEntity
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class ListenEvent(private val event: ListenEventEntity) {
    val songTitle get() = event.songTitle
    val artist get() = event.artist
    /**
     * Both ids are converted with toLong on every read.
     */
    val radioId get() = event.radio.toLong()
    val songId get() = event.song.toLong()
    val rawMetadata get() = event.rawMetadata
    val isWasZapping: Boolean get() = event.was_zapping
    val isIncreasedVolume: Boolean get() = event.increased_volume

    companion object {
        fun insertEvent(daoSession: DaoSession,
                        radioId: Long,
                        songId: Long,
                        rawMetadata: String,
                        useForSkip: Boolean,
                        increasedVolume: Boolean,
                        metadataStartDate: Date
        ) {

            // Apply the features that should be stored
            val currentDate = DateUtils.currentDate()
            // toSeconds truncates, so 15999 ms elapsed counts as 15 seconds.
            val seconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.time - metadataStartDate.time)
            // A listen counts as zapping only when useForSkip is set and at most 15 seconds
            // passed: 10 seconds gives true, 16 gives false.
            val zapping = useForSkip && seconds <= 15

            val item = ListenEventEntity()
            item.radio = radioId
            item.song = songId
            item.rawMetadata = rawMetadata
            item.was_zapping = zapping
            item.increased_volume = increasedVolume
            // Both dates are stored as strings from DateUtils.formatDate.
            item.metadataStart = DateUtils.formatDate(metadataStartDate)
            item.createdAt = DateUtils.formatDate(currentDate)

            daoSession.listenEventDao.insert(item)
        }

        fun clear(session: DaoSession) {
            session.listenEventDao.deleteAll()
        }

        fun loadAll(session: DaoSession): List<ListenEvent>? {
            val dbList: List<ListenEventEntity>? = session.listenEventDao.loadAll()
            // Returns null when the DAO returns null.
            return dbList?.map { ListenEvent(it) }
        }
    }
}
