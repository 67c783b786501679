/*
 * Measures listening intervals in whole seconds between startTracking and stopTracking and adds
 * each interval to both the session duration and the last play time kept by the UsageTracker. A
 * stop counts only when a non-zero start stamp precedes a later stop stamp. After a counted
 * interval both stamps reset to zero, so a second stop with no new start records nothing. Crossing
 * five or ten hours of session total logs an analytics event.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.ituner.utils.AppUtils

/**
 * Accounts the time the user spent listening during the current
 * play session, updating [appUsageTrackerModule] after every interval.
 */
class UsageTimeTracker(
    private val appUsageTrackerModule: UsageTracker,
    private val analyticsManager: AnalyticsManager,
): TimeStatistics {

    private var startTime: Long = 0L
    private var endTime: Long = 0L

    override fun startTracking() {
        startTime = AppUtils.getUnixTimeSeconds()
    }

    override fun stopTracking() {
        endTime = AppUtils.getUnixTimeSeconds()
        accumulateUsage()
    }

    private fun resetTimes() {
        startTime = 0L
        endTime = 0L
    }

    private fun accumulateUsage() {
        // Zero marks "not set", so a stop without a matching start, or equal stamps, leaves the
        // tracker state untouched.
        if (startTime != 0L && endTime != 0L && startTime < endTime) {

            val intervalDiff = endTime - startTime
            val lastSessionDuration = appUsageTrackerModule.getSessionDuration()
            val lastPlayTime = appUsageTrackerModule.getLastPlayTime()

            val newSessionDuration = lastSessionDuration + intervalDiff
            val newPlayTime = lastPlayTime + intervalDiff

            appUsageTrackerModule.recordInterval(newSessionDuration, newPlayTime)

            resetTimes()

            // Receives the totals before and after this interval, so each milestone fires only on
            // the interval that crosses it.
            reportListeningMilestones(lastSessionDuration, newSessionDuration)
        }
    }

    private fun reportListeningMilestones(last: Long, new: Long) {
        // Only the first matching branch runs, so an interval taking the total from 4h to 11h logs
        // only the five-hour event.
        when {
            last < 5 * 60 * 60 && new >= 5 * 60 * 60 -> analyticsManager.logEvent(AnalyticsEvent.ListenedOver5Hours)
            last < 10 * 60 * 60 && new >= 10 * 60 * 60 -> analyticsManager.logEvent(AnalyticsEvent.ListenedOver10Hours)
        }
    }

}
