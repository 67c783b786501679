/*
 * Adds each timed listening interval, counted in seconds, to a running total and a session total
 * kept in preferences. timerStart records the start; timerStopAndSync records the stop and calls
 * sync. sync adds the difference only when both timestamps are set and start precedes stop,
 * reports any milestone crossed, then clears both timestamps. After that clearing, a second stop
 * without a new start adds nothing.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import android.content.Context

import com.garlano.ituner.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.dependencies.preferences.PreferencesModule
import com.garlano.ituner.utils.Utils
import com.facebook.appevents.AppEventsLogger

class PlayTimeStatisticsImpl(
    private val preferencesModule: PreferencesModule, private val context: Context) : PlayTimeStatistics {

    companion object {
        const val TEN_HOURS_IN_SECONDS = 10 * 60 * 60
        const val HUNDRED_HOURS_IN_SECONDS = 100 * 60 * 60
    }

    private var startedTimestamp: Long = 0
    private var stoppedTimestamp: Long = 0

    private fun sync() {
        // Zero means unset. Equal timestamps, as in a stop within the same second as the start,
        // add nothing and leave both values in place.
        if (startedTimestamp != 0L && stoppedTimestamp != 0L && startedTimestamp < stoppedTimestamp) {
            val elapsedSeconds = stoppedTimestamp - startedTimestamp
            val prevTotalPlayTime = preferencesModule.totalPlayTime
            val newTotalPlayTime = prevTotalPlayTime + elapsedSeconds
            preferencesModule.totalPlayTime = newTotalPlayTime
            // Only the interval that crosses a threshold reports it; for example, a previous total
            // of 35990 plus 20 gives 36010, which passes 36000 and fires the 10-hour event once.
            verifyAnalyticsGoals(prevTotalPlayTime, newTotalPlayTime)
            preferencesModule.sessionPlayTime = preferencesModule.sessionPlayTime + elapsedSeconds
            reset()
        }
    }

    private fun verifyAnalyticsGoals(prevTotalPlayTime: Long, newTotalPlayTime: Long) {
        if (prevTotalPlayTime < TEN_HOURS_IN_SECONDS && newTotalPlayTime >= TEN_HOURS_IN_SECONDS) {
            AnalyticsManager.getInstance().reportEvent(
                AnalyticsManager.Network.Firebase, "LISTENED_TO_10H", "", "", 0L)
            AppEventsLogger.newLogger(context).logEvent("LISTENED_TO_10H")
        } else if (prevTotalPlayTime < HUNDRED_HOURS_IN_SECONDS && newTotalPlayTime >= HUNDRED_HOURS_IN_SECONDS) {
            AnalyticsManager.getInstance().reportEvent(
                AnalyticsManager.Network.Firebase, "LISTENED_TO_100H", "", "", 0L)
            AppEventsLogger.newLogger(context).logEvent("LISTENED_TO_100H")
        }
    }

    override fun reset() {
        startedTimestamp = 0
        stoppedTimestamp = 0
    }

    override fun timerStart() {
        startedTimestamp = Utils.getCurrentTimeInSeconds()
    }

    override fun timerStopAndSync() {
        stoppedTimestamp = Utils.getCurrentTimeInSeconds()
        sync()
    }
}
