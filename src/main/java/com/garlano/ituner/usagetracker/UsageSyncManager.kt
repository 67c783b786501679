package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import com.garlano.ituner.AppApplication
import com.garlano.ituner.utils.AppUtils
import com.garlano.mytuner.dataprovider.db.objects.SessionRecord
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object UsageSyncManager {
    /**
     * Checks if the time since the last play exceeds 2 hours.
     * If so, starts a new session in the background and stores the previous one
     * when its count was greater than one.
     * @return true if the session was expired.
     */
    fun restartSessionIfExpired(trackerModule: UsageTracker): Boolean {
        val lastPlayTime = trackerModule.playTime
        val now = AppUtils.getUnixTimeSeconds()
        val activeSessionWindowTime = now - lastPlayTime
        // Strictly greater, so exactly two hours has not expired; a playTime of 0 (never set)
        // always counts as expired.
        val hasExpired = activeSessionWindowTime > 7200 // 7200 sec -> 2 Hours

        if (hasExpired) {
            GlobalScope.launch(Dispatchers.IO) {
                // These values are read before sessionStartTime is assigned, because that setter
                // bumps skipCount and clears playTime.
                val skipCount = trackerModule.skipCount
                val lastSessionStartTime = trackerModule.totalListeningTime
                val lastUsageTime = trackerModule.playTime

                trackerModule.sessionStartTime = now // Resets play time

                // Uses the count from before the reset, so a session is stored only when that
                // count was 2 or more.
                if (skipCount > 1) {
                    persistUsageWindow(skipCount, lastSessionStartTime, lastUsageTime)
                }
            }
        }
        // Returns before the background work has necessarily run.
        return hasExpired
    }

    /**
     * Stores the current time as the last play time on a background dispatcher.
     */
    fun updateLastSync(trackerModule: UsageTracker) {
        // The time is taken at call time, not when the coroutine happens to run.
        val now = AppUtils.getUnixTimeSeconds()
        GlobalScope.launch(Dispatchers.IO) {
            trackerModule.playTime = now
        }
    }

    /**
     * Stores the start and end records of a session; constraint and corruption errors are ignored.
     */
    private suspend fun persistUsageWindow(
        skipCount: Int,
        sessionStartTime: Long,
        sessionEndTime: Long,
    ) {
        coroutineScope {
            try {
                val database = AppApplication.getInstance().getDatabase()
                SessionRecord.insertStartupSession(
                    session = database,
                    sessionId = skipCount.toString(),
                    date = Date(sessionStartTime * 1000L),
                )
                SessionRecord.insertSession(
                    session = database,
                    sessionId = skipCount.toString(),
                    date = Date(sessionEndTime * 1000L),
                )
            } catch (e: SQLiteConstraintException) {
                // ignore
            } catch (e: SQLiteDatabaseCorruptException) {
                // ignore
            }
        }
    }
}
