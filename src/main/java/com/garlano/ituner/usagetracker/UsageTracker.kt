package com.garlano.ituner.usagetracker

interface UsageTracker {
    val sessionsCount: Int
    fun getSkipCount(): Int
    fun isSessionActive(): Boolean
    fun recordEvent(eventTime: Long, versionName: String)
    fun trackAppOpen()
    fun getLastOpenAt(): Long
    val isPaused: Boolean
    fun endSession()
}
