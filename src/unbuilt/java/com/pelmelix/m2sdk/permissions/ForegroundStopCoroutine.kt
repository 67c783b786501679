/*
 * Drops a stopped activity from the shared tracker, then reports the tracker's foreground uptime,
 * read after the removal, to MonitorStatsLogger.
 */
package com.pelmelix.m2sdk.permissions

import android.app.Activity
import com.pelmelix.m2sdk.logger.monitor_stats.MonitorStatsLogger

class ForegroundStopCoroutine(
    private val tracker: ForegroundTracker,
    private val activity: Activity
) {
    suspend operator fun invoke() {
        tracker.activities.remove(activity)
        MonitorStatsLogger.handleForegroundUptime(tracker.getForegroundUptime())
    }
}
