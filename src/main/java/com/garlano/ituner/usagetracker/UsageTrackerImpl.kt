/*
 * Keeps usage-tracking counters and timestamps in the app's preferences through PrefsHelper, so
 * every property read or write goes straight to storage rather than to a field in memory. A
 * month-scoped counter is derived from a stored month key and reset to 0 when the calendar month
 * changes; startSession advances it after bumping listeningTime. Writing sessionStartTime rolls
 * several values together in one edit: it increments skipCount, stores the new start, and zeroes
 * playTime, lastPlayTime and zappingCount while clearing isTracking. Some setters read other
 * properties while writing, so the order in which callers set values matters.
 */
package com.garlano.ituner.usagetracker

import android.app.Application
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import java.util.Calendar

class UsageTrackerImpl(
    private val application: Application,
) : UsageTracker {
    /**
     * Reads and writes the same preference key as playCount, so the two properties always return
     * the same value.
     */
    override var sessionState: Int
        get() = PrefsHelper.getInt(application, R.string.J0, 0)
        set(value) {
            PrefsHelper.putInt(application, R.string.J0, value)
        }

    /**
     * Encodes year and month as one number; Calendar.MONTH is zero-based, hence the + 1, so month
     * index 11 in year Y gives Y * 100 + 12.
     */
    private val currentMonthKey: Int
        get() {
            val cal = Calendar.getInstance()
            return cal.get(Calendar.YEAR) * 100 + (cal.get(Calendar.MONTH) + 1)
        }

    /**
     * Reading this property can write storage: when the stored month key differs from the current
     * one, including the first read when nothing is stored and the default 0 comes back, it saves
     * the current key with counter 0 and returns that.
     */
    private val todayState: MonthlyZappingCounter
        get() {
            val monthId = currentMonthKey
            val storedMonthId = PrefsHelper.getInt(application, R.string.O0, 0)
            val storedCounter = PrefsHelper.getLong(application, R.string.P0, 0L)

            return if (storedMonthId != monthId) {
                PrefsHelper.edit(application) { editor ->
                    editor.putInt(this@UsageTrackerImpl.getResString(R.string.O0), monthId)
                    editor.putLong(this@UsageTrackerImpl.getResString(R.string.P0), 0L)
                }
                MonthlyZappingCounter(monthId, 0L)
            } else {
                MonthlyZappingCounter(monthId, storedCounter)
            }
        }

    /**
     * Reading todayState first means a month rollover resets the counter before the increment, so
     * the first call in a new month stores 1.
     */
    fun updateDailyState() {
        val currentState = todayState
        PrefsHelper.edit(application) { editor ->
            editor.putInt(this@UsageTrackerImpl.getResString(R.string.O0), currentState.monthId)
            editor.putLong(this@UsageTrackerImpl.getResString(R.string.P0), currentState.counter + 1)
        }
    }

    private fun getResString(id: Int): String = application.getString(id)

    /**
     * The getter returns the month counter from todayState, not the value the setter stores; that
     * value goes to the key read by totalListeningTime.
     */
    override var sessionStartTime: Long
        get() = todayState.counter
        set(value) {
            PrefsHelper.edit(application) { editor ->
                editor.putInt(this@UsageTrackerImpl.getResString(R.string.M0), skipCount + 1)
                editor.putLong(this@UsageTrackerImpl.getResString(R.string.Q0), value)
                editor.putLong(this@UsageTrackerImpl.getResString(R.string.D0), 0L)
                editor.putLong(this@UsageTrackerImpl.getResString(R.string.L0), 0L)
                editor.putInt(this@UsageTrackerImpl.getResString(R.string.K0), 0)
                editor.putBoolean(this@UsageTrackerImpl.getResString(R.string.I0), false)
            }
        }

    override var zappingCount: Int
        get() = PrefsHelper.getInt(application, R.string.K0, 0)
        set(value) {
            PrefsHelper.putInt(application, R.string.K0, value)
        }

    override var listeningTime: Long
        get() = PrefsHelper.getLong(application, R.string.N0, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.N0, value)
        }

    override var totalTime: Long
        get() = PrefsHelper.getLong(application, R.string.N, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.N, value)
        }

    override var isSessionActive: Boolean
        get() = PrefsHelper.getBoolean(application, R.string.M, false)
        set(value) {
            PrefsHelper.putBoolean(application, R.string.M, value)
        }

    /**
     * When listeningTime is still 0 it is seeded from zappingCount before adding 1, e.g.
     * listeningTime 0 and zappingCount 4 give 5; otherwise it grows by 1. The month counter is
     * then advanced.
     */
    override fun startSession() {
        val zToStart = listeningTime
        listeningTime = (if (zToStart == 0L) zappingCount.toLong() else zToStart) + 1L
        updateDailyState()
    }

    /** Ends the first session's first-click window: the screens log their first click once, while not paused. */
    override fun endSession() {
        isPaused = true
    }

    override var lastTrackedTime: Long
        get() = PrefsHelper.getLong(application, R.string.F0, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.F0, value)
        }

    override var sessionDuration: Long
        get() = PrefsHelper.getLong(application, R.string.E0, 0L)
        set(value) {
            // Stores the duration together with the current lastPlayTime in one edit; unlike
            // recordInterval, no new lastPlayTime is supplied.
            PrefsHelper.edit(application) { editor ->
                editor.putLong(this@UsageTrackerImpl.getResString(R.string.E0), value)
                editor.putLong(this@UsageTrackerImpl.getResString(R.string.L0), lastPlayTime)
            }
        }

    override var isTracking: Boolean
        get() = PrefsHelper.getBoolean(application, R.string.I0, false)
        set(value) {
            PrefsHelper.putBoolean(application, R.string.I0, value)
        }

    override var isPaused: Boolean
        get() = PrefsHelper.getBoolean(application, R.string.L, false)
        set(value) {
            PrefsHelper.putBoolean(application, R.string.L, value)
        }

    override var playTime: Long
        get() = PrefsHelper.getLong(application, R.string.D0, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.D0, value)
        }

    override fun trackPlayable(playable: Playable) {
        // Only Radio playables are recorded, by objectId; any other Playable leaves the stored id
        // unchanged.
        if (playable is Radio) {
            PrefsHelper.putLong(application, R.string.G0, playable.objectId)
        }
    }

    override var lastPlayTime: Long
        get() = PrefsHelper.getLong(application, R.string.L0, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.L0, value)
        }

    override fun pauseTracking() {
        // Adds one per call; the sessionStartTime setter resets this count to 0.
        zappingCount++
    }

    override fun resumeTracking() {
        hasTrackedUsage = true
    }

    override var totalListeningTime: Long
        get() = PrefsHelper.getLong(application, R.string.Q0, 0L)
        set(value) {
            PrefsHelper.putLong(application, R.string.Q0, value)
        }

    override var hasTrackedUsage: Boolean
        get() = PrefsHelper.getBoolean(application, R.string.H0, false)
        set(value) {
            PrefsHelper.putBoolean(application, R.string.H0, value)
        }

    override var playCount: Int
        get() = PrefsHelper.getInt(application, R.string.J0, 0)
        set(value) {
            PrefsHelper.putInt(application, R.string.J0, value)
        }

    override var skipCount: Int
        get() = PrefsHelper.getInt(application, R.string.M0, 0)
        set(value) {
            PrefsHelper.putInt(application, R.string.M0, value)
        }

    override fun flush() {
        // Only sets isTracking; a later write of sessionStartTime clears it again.
        isTracking = true
    }

    override fun recordInterval(
        duration: Long,
        lastPlayTime: Long,
    ) {
        // Writes both values in one edit, to the same keys that sessionDuration and lastPlayTime
        // use.
        PrefsHelper.edit(application) { editor ->
            editor.putLong(this@UsageTrackerImpl.getResString(R.string.E0), duration)
            editor.putLong(this@UsageTrackerImpl.getResString(R.string.L0), lastPlayTime)
        }
    }

    override fun recordEvent(
        timestamp: Long,
        versionName: String,
    ) {
        // Timestamp and version name are stored in two separate writes, not in one edit.
        totalTime = timestamp
        PrefsHelper.putString(application, R.string.O, versionName)
    }

    override fun resetCounters() {
        // Each call adds one to lastTrackedTime; no other stored value changes.
        lastTrackedTime += 1
    }
}
