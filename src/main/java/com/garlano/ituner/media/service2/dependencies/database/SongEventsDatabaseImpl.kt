/*
 * Writes one song-event row per call, working out how long the metadata was current and whether
 * the listener switched away quickly.
 */
package com.garlano.ituner.media.service2.dependencies.database

import android.util.Log

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers

import java.util.Date
import java.util.concurrent.TimeUnit

private const val TAG = "SongEventsDatabaseImpl"

class SongEventsDatabaseImpl : SongEventsDatabase {

    override fun reportEvent(daoSession: DaoSession, radioId: Long, songId: Long, rawMetadata: String, actionTaken: Boolean, metadataStartDate: Date) {

        Log.d(TAG, "reporting event: radioId=$radioId  songId=$songId  actionTaken=$actionTaken  rawMetadata=$rawMetadata")

        // The end time is the moment of this call, so the measured duration runs from
        // metadataStartDate up to when reportEvent is invoked.
        val eventEndDate = DateTimeHelpers.getCurrentDate()
        val diffInMillis = eventEndDate.time - metadataStartDate.time
        val diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillis)

        // Zapping means an action was taken within 15 seconds, inclusive. toSeconds truncates, so
        // a start 15.9 s ago counts as 15 and is zapping, while 16.0 s is not.
        val wasZapping = actionTaken && diffInSeconds <= 15

        val song = GDAOAppSongEvent()
        song.radio = radioId
        song.song = songId
        song.metadata = rawMetadata
        song.wasZapping = wasZapping
        song.startDate = DateTimeHelpers.formatDateToServer(metadataStartDate)
        song.endDate = DateTimeHelpers.formatDateToServer(eventEndDate)
        daoSession.gdaoAppSongEventDao.insert(song)
    }

}
