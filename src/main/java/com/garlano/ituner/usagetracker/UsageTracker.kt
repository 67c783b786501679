/*
 * Declares a usage tracker's mutable state as properties: session, tracking and pause flags,
 * timing values, and play and skip counts. It also declares the calls that change that state:
 * start and end a session, pause and resume, record intervals and events, flush, and reset.
 */
package com.garlano.ituner.usagetracker

import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * Usage counters of the app (sessions, zappings, listening time), kept across launches.
 */
interface UsageTracker {
    var sessionState: Int
    var sessionStartTime: Long
    var zappingCount: Int
    var listeningTime: Long
    var totalTime: Long
    var isSessionActive: Boolean
    var lastTrackedTime: Long
    var sessionDuration: Long
    var isTracking: Boolean
    var isPaused: Boolean
    var playTime: Long
    var lastPlayTime: Long
    var totalListeningTime: Long
    var hasTrackedUsage: Boolean
    var playCount: Int
    var skipCount: Int

    fun startSession()
    fun endSession()
    fun trackPlayable(playable: Playable)
    fun pauseTracking()
    fun resumeTracking()
    fun flush()
    /**
     * The lastPlayTime parameter has the same name as the lastPlayTime property, so
     * implementations must say which one they mean.
     */
    fun recordInterval(duration: Long, lastPlayTime: Long)
    fun recordEvent(timestamp: Long, versionName: String)
    fun resetCounters()
}
