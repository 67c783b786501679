/*
 * Decides when app usage starts a new session and persists the finished one. A return counts as a
 * new session only when more than two hours have passed since the app was last left. In that case
 * a background coroutine reads the previous session's id and times, starts the new session and
 * writes the old start and end dates through SessionDao. Stopping records the leave time on a
 * background coroutine.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Clock
import com.garlano.mytuner.dataprovider.db.objects.SessionDao
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object AppUsageTrackerSessionUtils {


    /**
     * Returns true if a new session was started
     */
    fun onSessionStarted(trackerModule: AppUsageTracker): Boolean {
        val lastLeftAppAt = trackerModule.lastLeftAppAt
        val now = Clock.currentTimeSeconds()

        // 2 * 60 * 60 is 7200 seconds; for example, leaving at 1000 and returning at 8300 gives
        // 7300, which starts a new session, while a gap of exactly 7200 does not.
        val updatedSession = now - lastLeftAppAt > 2 * 60 * 60L
        if (updatedSession) {

            GlobalScope.launch(Dispatchers.Default) {

                // These are read before startSession runs, so the saved values are the ones held
                // before the new session begins.
                val lastSessionId = trackerModule.sessionId
                val startedLastSessionAt = trackerModule.startedLastSessionAt
                val lastLeftAppAt = trackerModule.lastLeftAppAt

                trackerModule.startSession(now)

                // Session ids of 1 or less are never written to the database.
                if (lastSessionId > 1) {
                    saveLastSession(lastSessionId, startedLastSessionAt, lastLeftAppAt)
                }
            }
        }

        // This returns at once, so the background save may still be running.
        return updatedSession
    }

    fun onSessionStopped(trackerModule: AppUsageTracker) {
        // The time is taken before launching, so the stored value is when stop was called, not
        // when the coroutine runs.
        val lastLeftAppAt = Clock.currentTimeSeconds()

        GlobalScope.launch(Dispatchers.Default) {
            trackerModule.stopSession(lastLeftAppAt)
        }
    }

    private suspend fun saveLastSession(lastSessionId: Int, startedLastSessionAt: Long, lastLeftAppAt: Long): Unit = coroutineScope {

        // The stored times are in seconds and are multiplied by 1000 for Date milliseconds;
        // constraint and corruption errors are swallowed, and any other exception leaves the
        // coroutine.
        try {
            MyApplication.instance
                .database.apply {

                    SessionDao.helper.setStartDate(
                        this, lastSessionId.toString(),
                        Date(startedLastSessionAt * 1000)
                    )
                    SessionDao.helper.setPlayDate(
                        this, lastSessionId.toString(),
                        Date(lastLeftAppAt * 1000)
                    )
                }

        } catch (e: SQLiteConstraintException) {
            //todo report error
        } catch (e: SQLiteDatabaseCorruptException) {
            //todo report error
        }
    }

}
