/*
 * Adds each positive USD ad revenue event, in micros, to a lifetime total kept in AdsPreferences
 * and sends that total to analytics. Events in any other currency are reported to the crash
 * reporter and dropped. For example, a stored total of 1_500_000 plus an event of 250_000 is saved
 * and sent as 1_750_000.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.preferences.AdsPreferences
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import timber.log.Timber

class AdRevenueTracker(
    private val analytics: AnalyticsManager,
    private val preferences: AdsPreferences,
    private val crashReporter: CrashReporter,
) {

    fun reportRevenue(type: AdType2, value: AdValue2) {
        if (value.valueMicros <= 0) {
            return
        }

        val currency = value.currencyCode
        if (currency != "USD") {
            crashReporter.logException(IgnoredCurrencyException(currency))
            return
        }

        // add the revenue
        val newTotal = preferences.analyticsLtv + value.valueMicros

        // log the event
        Timber.tag("Ads").d("Ad Revenue event on $type: $value")

        // save the preference
        preferences.setAnalyticsLtv(newTotal)

        // send analytics
        analytics.setLifetimeValue(newTotal)
    }
}
