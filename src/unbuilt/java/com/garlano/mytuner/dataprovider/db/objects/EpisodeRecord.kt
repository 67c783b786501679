/*
 * Saves and reads per-episode playback state in EpisodeRecordEntity rows. Both insert methods
 * build a row from an Episode, with the formatted published and updated dates as the guid and url
 * columns, and write it with insertOrReplace. loadAll wraps rows back into EpisodeRecord.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.EpisodeRecordEntity
import com.garlano.mytuner.dataprovider.helpers.DateUtils

/**
 * Values are copied from the entity at construction, so later changes to the entity do not show
 * here.
 */
class EpisodeRecord private constructor(streamRecord: EpisodeRecordEntity) {
    val episodeId: Long = streamRecord.id
    val duration: Long? = streamRecord.duration
    val lastPosition: Long? = streamRecord.lastPosition
    val timestamp: Long? = streamRecord.timestamp
    val guid: String? = streamRecord.guid
    val url: String? = streamRecord.url
    val played: Boolean? = streamRecord.played

    companion object {
        fun clear(session: DaoSession) {
            session.episodeRecordDao.deleteAll()
        }

        /**
         * Null entries are skipped, and a null DAO result gives an empty list.
         */
        fun loadAll(session: DaoSession): List<EpisodeRecord> {
            return session.episodeRecordDao.loadAll()
                    ?.mapNotNull { dbItem: EpisodeRecordEntity? -> dbItem?.let { EpisodeRecord(it) } }
                    ?: emptyList()
        }

        fun insertUnplayed(episode: Episode, daoSession: DaoSession) {
            val guid = episode.publishedDate?.let { DateUtils.formatDate(it) }
            // url falls back to guid when the episode has no updated date.
            val url = episode.updatedDate?.let { DateUtils.formatDate(it) } ?: guid!!
            // Without a published date, nothing is written.
            guid ?: return
            val record = EpisodeRecordEntity()
            record.podcastId = episode.podcastId
            record.episodeId = episode.episodeId
            record.played = false
            record.guid = guid
            record.url = url
            daoSession.episodeRecordDao.insertOrReplace(record)
        }

        fun insertPlayed(episode: Episode, daoSession: DaoSession, position: Long) {
            val guid = episode.publishedDate?.let { DateUtils.formatDate(it) }
            val url = episode.updatedDate?.let { DateUtils.formatDate(it) }
            // Unlike insertUnplayed, this method needs both dates.
            if (guid == null || url == null) return

            val record = EpisodeRecordEntity()
            record.podcastId = episode.podcastId
            record.episodeId = episode.episodeId
            // Integer division truncates, so a position of 90500 becomes 90.
            record.lastPosition = position / 1000
            record.guid = guid
            record.url = url
            record.played = true
            daoSession.episodeRecordDao.insertOrReplace(record)
        }
    }
}
