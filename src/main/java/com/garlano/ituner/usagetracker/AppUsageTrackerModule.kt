/*
 * Declares the counters about app use that are kept across launches: session count, session-start
 * and app-exit timestamps, and total and per-session play time. It also covers the rating prompt's
 * state: successful plays, stream errors, the session it was last shown in, and whether it was
 * used. Implementers own the storage.
 */
package com.garlano.ituner.usagetracker

import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * Session, rater and play-time counters kept across launches.
 */
interface AppUsageTrackerModule {
    fun incrementSessionsCount()
    fun setSessionStartedTimestamp(value: Long)
    fun setLastExitedAppTimestamp(value: Long)
    fun getLastExitedAppTimestamp(): Long
    fun getSessionStartedTimestamp(): Long
    fun getSessionsCount(): Int
    fun resetRaterSuccessfulPlayCount()
    fun resetRaterStreamError()
    fun incrementRaterSuccessfulPlayCount()
    /**
     * Records the session number in which the rater was shown.
     */
    fun raterDisplayed(session: Int)
    fun raterReceivedStreamError()
    fun hasRaterReceivedStreamError(): Boolean
    fun getRaterSuccessfulPlayCount(): Int
    fun getRaterLastDisplayedSession(): Int
    fun wasRaterUsedBefore(): Boolean
    fun raterUsed()
    fun getTotalPlayTime(): Long
    fun getSessionPlayTime(): Long
    fun setTotalPlayTime(value: Long)
    fun setSessionPlayTime(value: Long)
    fun setLastHeardStation(playable: Playable)
}
