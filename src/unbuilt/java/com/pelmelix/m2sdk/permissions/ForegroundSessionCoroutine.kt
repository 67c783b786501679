/*
 * Records an activity coming to the foreground in the shared ForegroundTracker, and counts a new
 * foreground session when it is the first visible activity after a gap.
 */
package com.pelmelix.m2sdk.permissions

import android.app.Activity
import android.os.SystemClock
import com.pelmelix.m2sdk.logger.monitor_stats.LoggingEvents
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsLogger

class ForegroundSessionCoroutine(
    private val tracker: ForegroundTracker,
    private val activity: Activity
) {
    suspend operator fun invoke() {
        tracker.lastElapsedRealtime = SystemClock.elapsedRealtime()

        val currentTimeMillis = System.currentTimeMillis()

        // A new foreground session starts only if no activity is visible and more than 3 seconds have passed
        if (tracker.activities.isEmpty() && (currentTimeMillis - tracker.sessionStartMillis > 3000L)) {
            tracker.sessionStartMillis
            // With a session start of 10000 ms and a current time of 12500 ms, the 2500 ms gap is
            // too short, so nothing is counted or reset.
            MonitorStatsLogger.increment(LoggingEvents.SDK_FOREGROUND_SESSION)
            tracker.sessionStartMillis = currentTimeMillis
        }

        tracker.activities.add(activity)
    }
}
