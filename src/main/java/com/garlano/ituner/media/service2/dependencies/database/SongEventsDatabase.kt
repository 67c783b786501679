package com.garlano.ituner.media.service2.dependencies.database

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession

import java.util.Date

/**
 * Stores a song the station played, from the start of its metadata until now, as a song event for the sync.
 */
interface SongEventsDatabase {
    fun reportEvent(daoSession: DaoSession, radioId: Long, songId: Long, rawMetadata: String, actionTaken: Boolean, metadataStartDate: Date)
}
