package com.garlano.ituner.usagetracker

import android.content.Context

/**
 * Counts app opens in its own preferences file.
 */
class UsageTrackerImpl(context: Context) : UsageTracker {
    private val prefs = context.getSharedPreferences("usage_tracker", Context.MODE_PRIVATE)

    override val sessionsCount: Int get() = prefs.getInt(KEY_SESSIONS, 0)

    override fun getSkipCount(): Int = sessionsCount

    override fun isSessionActive(): Boolean = prefs.contains(KEY_FIRST_EVENT)

    override fun recordEvent(eventTime: Long, versionName: String) {
        prefs.edit().putLong(KEY_FIRST_EVENT, eventTime).putString(KEY_VERSION, versionName).apply()
    }

    override fun trackAppOpen() {
        prefs.edit().putInt(KEY_SESSIONS, sessionsCount + 1).putLong(KEY_LAST_OPEN, System.currentTimeMillis()).apply()
    }

    override fun getLastOpenAt(): Long = prefs.getLong(KEY_LAST_OPEN, 0L)

    /** Nothing pauses the tracking here. */
    override val isPaused: Boolean get() = false

    /** Ends the session that recordEvent started. */
    override fun endSession() {
        prefs.edit().remove(KEY_FIRST_EVENT).apply()
    }

    private companion object {
        const val KEY_SESSIONS = "sessions"
        const val KEY_FIRST_EVENT = "first_event"
        const val KEY_VERSION = "version"
        const val KEY_LAST_OPEN = "last_open"
    }
}
