package com.garlano.ituner.managers.analytics

interface AnalyticsListener {
    fun logEvent(name: String, params: Map<String, Any>)
}
