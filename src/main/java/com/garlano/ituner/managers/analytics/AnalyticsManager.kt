package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent

/**
 * Fans the app's analytics out to its listeners.
 */
open class AnalyticsManager(private val listeners: List<AnalyticsListener>) {

    enum class GdprUserState { CONSENTED, REJECTED }

    open fun logEvent(event: AnalyticsEvent) {
        listeners.forEach { it.logEvent(event.name, emptyMap()) }
    }

    fun track(event: AnalyticsEvent) = logEvent(event)

    open fun startSession(eventTime: Long) {}
    open fun setVersion(version: String) {}
    open fun setLocationPermission(granted: String) {}
    open fun setGdprUserState(state: GdprUserState) {}
    open fun setConsentPurposes(storage: Boolean, basicAds: Boolean, measurement: Boolean, personalizedAds: Boolean) {}
    open fun updateLastOpenAt(openAt: Long) {}
    open fun clickedSuggestionsNotificationPlayable(position: Int) {}
    open fun clickedSuggestionsNotificationListen() {}
    open fun trackAdRatios(successfulPlaysPerSession: Double, interstitialsPerSession: Double) {}
}
