/*
 * Splits app use into sessions from lifecycle events. Stop records the exit time in seconds. A
 * start more than two hours after the last exit opens a new session: it saves the previous session
 * as usage events, bumps the count and resets the per-session values.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import java.util.Date

class AppUsageTrackerLifecycleObserver(private val trackerModule: AppUsageTrackerModule) : LifecycleObserver {

    /**
     * Times are kept in seconds, but Date takes milliseconds, so 1000 s becomes 1000000 ms.
     * Constraint and corruption errors are dropped so that session start carries on.
     */
    private fun saveLastSession() {
        val sessionNumber = trackerModule.getSessionsCount()
        val sessionStartedAt = trackerModule.getSessionStartedTimestamp()
        val sessionEndedAt = trackerModule.getLastExitedAppTimestamp()
        try {
            val daoSession = MyApplication.getInstance().daoSession
            AppUsageEvent.createSessionStartupEvent(daoSession, "" + sessionNumber, Date(sessionStartedAt * 1000))
            AppUsageEvent.createSessionEndEvent(daoSession, "" + sessionNumber, Date(sessionEndedAt * 1000))
        } catch (ignored: SQLiteConstraintException) {
        } catch (ignored: SQLiteDatabaseCorruptException) { }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnteredApp() {
        val lastExitedApp = trackerModule.getLastExitedAppTimestamp()
        val now = Utils.getCurrentTimeInSeconds()
        // 7200 seconds; an exit stored as 0, either never set or cleared below, makes any start a
        // new session.
        if (now - lastExitedApp > 60 * 60 * 2) {
            // Last exit was more than 2 hours ago, so it's a new session
            // Before incrementing session's count, close previous session if there is one
            if(trackerModule.getSessionsCount() > 1) {
                // Must run before the increment and resets below, which overwrite the count and
                // timestamps it reads.
                saveLastSession()
            }
            trackerModule.incrementSessionsCount()
            trackerModule.setSessionStartedTimestamp(now)
            trackerModule.setLastExitedAppTimestamp(0)
            trackerModule.setSessionPlayTime(0)
            trackerModule.resetRaterSuccessfulPlayCount()
            trackerModule.resetRaterStreamError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onExitedApp() {
        val now = Utils.getCurrentTimeInSeconds()
        trackerModule.setLastExitedAppTimestamp(now)
    }
}
