/*
 * Adds listening time between paired startTracking and stopAndSync calls to the usage tracker's
 * total and session counters. It also fires one-time analytics events when the total crosses five
 * or ten hours. Both timestamps are held here and cleared after each successful sync, so calls
 * must alternate start then stop. A stop with no earlier start records nothing.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers

internal class UpdatePlayTimeUseCaseImpl(
    private val appUsageTrackerModule: AppUsageTrackerModule,
    private val analyticsManager: AnalyticsManager2
) : UpdatePlayTimeUseCase {

    private var startedTimestamp: Long = 0L
    private var stoppedTimestamp: Long = 0L

    private fun sync() {
        // Zero means unset. A stop before any start, or a stop time not later than the start, is
        // skipped and both timestamps are kept.
        if (startedTimestamp != 0L && stoppedTimestamp != 0L && startedTimestamp < stoppedTimestamp) {
            val diffTime = stoppedTimestamp - startedTimestamp

            val oldTotalPlayTime = appUsageTrackerModule.getTotalPlayTime()
            val newTotalPlayTime = oldTotalPlayTime + diffTime

            appUsageTrackerModule.setTotalPlayTime(newTotalPlayTime)
            appUsageTrackerModule.setSessionPlayTime(appUsageTrackerModule.getSessionPlayTime() + diffTime)

            reset()

            verifyAnalyticsGoals(oldTotalPlayTime, newTotalPlayTime)
        }
    }

    private fun verifyAnalyticsGoals(oldTotalPlayTime: Long, newTotalPlayTime: Long) {
        // Only the first true branch runs. An old total of 17000 plus a 2000 s session gives
        // 19000, which crosses 18000 and fires the five-hour event. A single jump from 17000 to
        // 40000 also fires only that one event.
        when {
            (oldTotalPlayTime < FIVE_HOURS_IN_SECONDS && newTotalPlayTime >= FIVE_HOURS_IN_SECONDS) -> {
                analyticsManager.listenedOver5Hours()
            }
            (oldTotalPlayTime < TEN_HOURS_IN_SECONDS && newTotalPlayTime >= TEN_HOURS_IN_SECONDS) -> {
                analyticsManager.listenedOver10Hours()
            }
        }
    }

    override fun reset() {
        startedTimestamp = 0L
        stoppedTimestamp = 0L
    }

    override fun stopAndSync() {
        stoppedTimestamp = DateTimeHelpers.getCurrentTimeInSeconds()
        sync()
    }

    override fun startTracking() {
        startedTimestamp = DateTimeHelpers.getCurrentTimeInSeconds()
    }

    companion object {
        const val FIVE_HOURS_IN_SECONDS: Int = 18000
        const val TEN_HOURS_IN_SECONDS: Int = 36000
    }

}
