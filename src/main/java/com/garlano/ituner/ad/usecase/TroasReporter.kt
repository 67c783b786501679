/*
 * Turns each positive ad revenue value into analytics events. It sends an impression-revenue event
 * right away. It also adds the revenue to a float cached in private SharedPreferences and sends
 * the running total once it reaches 0.01, then resets the cache to zero. Both events are labelled
 * USD.
 */
package com.garlano.ituner.ad.usecase

import android.content.Context
import androidx.core.content.edit
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Tracks total ad revenue (tROAS) events
 */
class TroasReporter(
    private val analytics: AnalyticsManager,
    applicationContext: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val troasPreferences = applicationContext.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE)

    fun reportTroas(adValue: AdValue2) {

        if (adValue.valueMicros <= 0) {
            return
        }

        // Micros to units: 250_000 micros gives 0.25.
        val revenue = adValue.valueMicros / 1e6

        // The when covers every precision value and maps each to its own name as a string.
        val precision = when (adValue.adValuePrecision) {
            AdValue2.AdValuePrecision.UNKNOWN -> "UNKNOWN"
            AdValue2.AdValuePrecision.ESTIMATED -> "ESTIMATED"
            AdValue2.AdValuePrecision.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue2.AdValuePrecision.PRECISE -> "PRECISE"
        }

        // impression revenue with value, currency and precision
        analytics.track(
            AnalyticsEvent.AdImpressionRevenue(
                value = revenue,
                currency = "USD",
                precisionType = precision
            )
        )

        // accumulated revenue, sent once it reaches 0.01
        GlobalScope.launch(ioDispatcher) {

            // The cache read, the addition and the write run together on ioDispatcher, off the
            // caller's thread.
            val troasToSum =
                troasPreferences.getFloat("TaichiTroasCache", 0f) + revenue.toFloat()

            Timber.tag("Ads").d("Ad Revenue Total TROAS (will be sent on 0.01 accumulated): $troasToSum")

            // A cache of 0.004 plus 0.003 gives 0.007, which is stored. The next 0.004 gives
            // 0.011, which is sent, and the cache goes back to 0.
            if (troasToSum >= 0.01f) { // send to analytics
                analytics.track(
                    AnalyticsEvent.TotalAdsRevenue(
                        value = troasToSum,
                        currency = "USD",
                    )
                )
                troasPreferences.edit { putFloat("TaichiTroasCache", 0f) }
            } else { // save the preference
                troasPreferences.edit { putFloat("TaichiTroasCache", troasToSum) }
            }
        }

    }

    companion object

}
