/*
 * Sends every event through trackEvent and records user properties through the set methods, each
 * taking one value or a small group of related values. track and logEvent are default methods that
 * only call trackEvent, so an implementation that overrides trackEvent alone covers all three
 * entry points.
 */
package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent

/**
 * The app's analytics: events and user properties, passed on to every tracker.
 */
interface AnalyticsManager {

    /**
     * The user's answer to the GDPR consent popup.
     */
    enum class GdprUserState {
        UNKNOWN,
        OUTSIDE_GDPR,
        CONSENTED,
        REJECTED
    }

    fun trackEvent(event: AnalyticsEvent)

    fun track(event: AnalyticsEvent) = trackEvent(event)

    fun logEvent(event: AnalyticsEvent) = trackEvent(event)

    fun setPremiumUser(isPremium: Boolean)

    fun setLifetimeValue(ltv: Long)

    fun setRadiosListingType(isGrid: Boolean)

    fun setAndroidAuto(enabled: Boolean)

    /**
     * Takes four play-session figures in one call: two rates as Float, the interstitial count as
     * Long and the last-five interstitial rate as Float.
     */
    fun setPlaySessionStats(playsSessionsRateLast5: Float, interstitialsCount: Long, interstitialsRate: Float, interstitialRateLast5: Float)

    fun setFirstSessionTimestamp(timestamp: Long)

    fun setAlarmTime(enabled: Boolean, timeInterval: Int)

    fun setFirstSessionVersion(versionName: String)

    fun setConnectionType(connectionType: String)

    fun setCurrentLocation(value: String)

    /**
     * The location permission granted: "FINE", "COARSE" or "REJECTED".
     */
    fun setLocationPermission(granted: String)

    fun setHasNewsTab(hasNewsTab: Boolean)

    fun setGdprPopupResult(userState: GdprUserState)

    fun setZappingsPerMonth(zappings: Long)

    fun setUserAdsFirstFloor(value: String?)

    /**
     * Four separate consent flags arrive together in a single call.
     */
    fun setConsent(analytics: Boolean, thirdPartyAds: Boolean, crm: Boolean, personalizedAdsEnabled: Boolean)
}
