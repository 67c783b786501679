/*
 * Writes stream playback attempts as PlaybackEvent rows and reads them back wrapped in
 * StreamRecord. insertPending and insertCompleted take the same path. Each resolves the queue's
 * stream id to a RadioLink for its radio id, calls markStarted on the queue, and then formats the
 * queue's created, started and finished times into the row. They differ in the success flag and in
 * whether title and subtitle are copied, and only the pending variant needs an empty queue.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.PlaybackEvent
import com.garlano.mytuner.dataprovider.helpers.DateUtils

class StreamRecord private constructor(val entity: PlaybackEvent) {

    val title: String? get() = entity.title
    val subtitle: String? get() = entity.subtitle
    val isMetadata: Boolean get() = entity.metadata
    val artworkUrl: String? get() = entity.artworkUrl
    /**
     * radio and stream are converted with toLong on each read.
     */
    val radioId: Long get() = entity.radio.toLong()
    val logoUrl: String? get() = entity.logoUrl
    val streamUrl: String? get() = entity.streamUrl
    val streamId: Long get() = entity.stream.toLong()
    val isSuccess: Boolean get() = entity.success

    companion object {

        fun insertPending(streamQueue: StreamQueue, session: DaoSession, title: String?, subtitle: String?, logoUrl: String?) {
            val streamId = streamQueue.streamId
            // A stream id of -1 stops the insert.
            if (streamId == -1L) return
            // A stream with no RadioLink row also stops it, because the row needs its radio id.
            val streamLink = RadioLink.Q.load(session, streamId) ?: return
            // The attempt is recorded only while the queue is empty. Otherwise the method returns
            // without marking the queue.
            if (!streamQueue.isQueueEmpty) return

            // markStarted runs before the times are read, so the stored values reflect the queue
            // after that call.
            streamQueue.markStarted()
            val nowFormatted = DateUtils.formatDate(streamQueue.createdAt)
            val startedFormatted = DateUtils.formatDate(streamQueue.startedAt)
            val finishedFormatted = DateUtils.formatDate(streamQueue.finishedAt)

            val record = PlaybackEvent()
            record.streamKey = ""
            record.title = title
            record.subtitle = subtitle
            record.stream = streamId
            record.success = false
            record.radio = streamLink.radioId
            record.createdAt = nowFormatted
            record.startedAt = startedFormatted
            // When the formatted finish time is empty, the creation time is stored instead.
            record.finishedAt = if (finishedFormatted != "") finishedFormatted else nowFormatted
            record.ready = streamQueue.isReady
            record.logoUrl = logoUrl
            session.playbackEventDao.insertOrReplace(record)
        }

        /**
         * Same steps as insertPending, except that title and subtitle are stored empty, success is
         * true and the queue is not checked for emptiness.
         */
        fun insertCompleted(streamQueue: StreamQueue, session: DaoSession, logoUrl: String?) {
            val streamId = streamQueue.streamId
            if (streamId == -1L) return
            val streamLink = RadioLink.Q.load(session, streamId) ?: return

            streamQueue.markStarted()
            val nowFormatted = DateUtils.formatDate(streamQueue.createdAt)
            val startedFormatted = DateUtils.formatDate(streamQueue.startedAt)
            val finishedFormatted = DateUtils.formatDate(streamQueue.finishedAt)

            val record = PlaybackEvent()
            record.streamKey = ""
            record.title = ""
            record.subtitle = ""
            record.stream = streamId
            record.success = true
            record.radio = streamLink.radioId
            record.createdAt = nowFormatted
            record.startedAt = startedFormatted
            record.finishedAt = if (finishedFormatted != "") finishedFormatted else nowFormatted
            record.ready = streamQueue.isReady
            record.logoUrl = logoUrl
            session.playbackEventDao.insertOrReplace(record)
        }

        fun clear(session: DaoSession) {
            session.playbackEventDao.deleteAll()
        }

        /**
         * Null entries are dropped. The result is null only when the DAO returns null.
         */
        fun loadAll(session: DaoSession): List<StreamRecord>? {
            return session.playbackEventDao.loadAll()
                    ?.mapNotNull { dbItem -> dbItem?.let { StreamRecord(it) } }
        }

    }
}
