/*
 * Forwards analytics calls to every listener in the services list. Each setter turns its argument
 * into a string and passes it, with the whole list, to the setUserProperty or logEvent helpers. A
 * few setters drop empty or null input before that. trackEvent and setConsent call listener
 * methods directly instead. The list is the only state, and listeners are reached in list order.
 */
package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.AnalyticsKt.logEvent
import com.garlano.ituner.managers.analytics.AnalyticsKt.setUserProperty
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import java.util.Locale
import kotlin.math.abs
import timber.log.Timber

class CompositeAnalyticsTracker(val services: List<AnalyticsListener>) : AnalyticsManager {

    override fun trackEvent(event: AnalyticsEvent) {
        Timber.d("trackEvent - event: $event")
        // An empty services list makes this and every other call do nothing.
        services.forEach { it.onEventTracked(event) }
    }

    override fun setPremiumUser(isPremium: Boolean) {
        setUserProperty(services, "is_premium", "$isPremium")
    }

    override fun setLifetimeValue(ltv: Long) {
        // The same value is sent under two keys, so both properties stay in step.
        setUserProperty(services, "USER_LTV", "$ltv")
        setUserProperty(services, "USER_LTV_V2", "$ltv")
    }

    override fun setRadiosListingType(isGrid: Boolean) {
        setUserProperty(services, "RADIOS_LISTING_TYPE", if (isGrid) "GRID" else "LIST")
    }

    override fun setAndroidAuto(enabled: Boolean) {
        // Unlike the other setters, this flag goes out as an event and not as a user property.
        logEvent(services, "android_auto", "$enabled")
    }

    override fun setPlaySessionStats(playsSessionsRateLast5: Float, interstitialsCount: Long, interstitialsRate: Float, interstitialRateLast5: Float) {
        setUserProperty(services, "plays_sessions_rate", formatRateRange(playsSessionsRateLast5))
        setUserProperty(services, "interstitials_count", "$interstitialsCount")
        setUserProperty(services, "interstitials_rate", formatRateRange(interstitialsRate))
        setUserProperty(services, "interstitial_rate_last_5", formatRateRange(interstitialRateLast5))
    }

    override fun setFirstSessionTimestamp(timestamp: Long) {
        setUserProperty(services, "FIRST_SESSION_TIMESTAMP", "$timestamp")
    }

    // timeInterval is the minute of the day; it is reported as a 10-minute range, e.g. "07:30-07:39"
    override fun setAlarmTime(enabled: Boolean, timeInterval: Int) {
        // Minutes outside 0 to 1439 are dropped silently, so the hour can never reach 24.
        if (timeInterval < 0 || timeInterval >= 24 * 60) return
        val keyPrefix = if (enabled) "ALARM_TIME_ENABLED" else "ALARM_TIME_DISABLED"
        val hour = timeInterval / 60
        // Rounds the minute down to a multiple of 10, for example 1439 gives hour 23 and 50, so
        // "23:50-23:59". The upper bound minutes + 9 is at most 59.
        val minutes = timeInterval % 60 / 10 * 10
        // Locale.ROOT keeps ASCII digits and a fixed format whatever the device locale is.
        val rangeId = "%02d:%02d".format(Locale.ROOT, hour, minutes) + "-" + "%02d:%02d".format(Locale.ROOT, hour, minutes + 9)
        setUserProperty(services, keyPrefix, rangeId)
    }

    override fun setFirstSessionVersion(versionName: String) {
        setUserProperty(services, "FIRST_SESSION_VERSION", versionName)
    }

    override fun setConnectionType(connectionType: String) {
        // Empty strings are skipped so an earlier value is not overwritten with nothing.
        if (connectionType.isEmpty()) return
        setUserProperty(services, "INTERNET_CONNECTION_TYPE", connectionType)
    }

    override fun setCurrentLocation(value: String) {
        if (value.isEmpty()) return
        setUserProperty(services, "CURRENT_LOCATION", value)
    }

    override fun setLocationPermission(granted: String) {
        setUserProperty(services, "LOCATION_PERMISSION", granted)
    }

    override fun setHasNewsTab(hasNewsTab: Boolean) {
        setUserProperty(services, "has_news_tab", "$hasNewsTab")
    }

    override fun setGdprPopupResult(userState: AnalyticsManager.GdprUserState) {
        Timber.d("setGdprPopupResult - userState: $userState")

        // This when is used as an expression, so it must cover every GdprUserState. Adding a
        // constant there needs a branch here or the code will not compile.
        val value = when (userState) {
            AnalyticsManager.GdprUserState.UNKNOWN -> "UNKNOWN"
            AnalyticsManager.GdprUserState.OUTSIDE_GDPR -> "OUTSIDE_GDPR"
            AnalyticsManager.GdprUserState.CONSENTED -> "CONSENTED"
            AnalyticsManager.GdprUserState.REJECTED -> "REJECTED"
        }
        setUserProperty(services, "GDPR_POPUP_RESULT", value)
    }

    override fun setZappingsPerMonth(zappings: Long) {
        setUserProperty(services, "ZAPPINGS_PER_MONTH", "$zappings")
    }

    override fun setUserAdsFirstFloor(value: String?) {
        // Only null is skipped; an empty string is still forwarded.
        if (value == null) return
        setUserProperty(services, "USER_ADS_KVP_FIRST_FLOOR", value)
    }

    override fun setConsent(analytics: Boolean, thirdPartyAds: Boolean, crm: Boolean, personalizedAdsEnabled: Boolean) {
        services.forEach {
            it.onConsentChanged(
                analytics,
                thirdPartyAds,
                crm,
                personalizedAdsEnabled
            )
        }
    }

    // Buckets the fractional part of the rate into quarters, e.g. 2.3 -> "2.25 to 2.49"
    fun formatRateRange(rate: Float): String {
        // Float % keeps the sign of rate, so abs makes the fraction positive. For example, 3.8
        // gives about 0.8 here and 3 below, so "3.75 to 3.99".
        val decimalPart = abs(rate % 1.0f)
        val integralPart = (rate - decimalPart).toInt()
        return when {
            decimalPart >= 0f && decimalPart < 0.25f -> "$integralPart.00 to $integralPart.24"
            decimalPart >= 0.25f && decimalPart < 0.5f -> "$integralPart.25 to $integralPart.49"
            decimalPart >= 0.5f && decimalPart < 0.75f -> "$integralPart.50 to $integralPart.74"
            // This branch has no upper limit, so any fraction of 0.75 or more ends here.
            decimalPart >= 0.75f -> "$integralPart.75 to $integralPart.99"
            else -> {
                "$rate"
            }
        }
    }
}
