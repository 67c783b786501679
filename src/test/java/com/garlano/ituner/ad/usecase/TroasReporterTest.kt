/*
 * Checks that the reporter turns each ad impression's value in micros into an AdImpressionRevenue
 * event and adds it to a running total stored in the TaichiTroasCache preferences. Once that total
 * reaches one cent, it sends TotalAdsRevenue and resets the total to zero. Dispatchers.Unconfined
 * starts the reporter's coroutine work in the calling thread, so events and the cache are already
 * updated when reportTroas returns.
 */
package com.garlano.ituner.ad.usecase

import android.content.Context
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TroasReporterTest {

    private class RecordingTracker : AnalyticsListener {
        val events = mutableListOf<AnalyticsEvent>()
        override fun onUserProperty(key: String, value: String?) {}
        override fun onEvent(key: String, value: String?) {}
        override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
        override fun onEventTracked(event: AnalyticsEvent) { events.add(event) }
    }

    /**
     * Only the micros vary; currency and precision are fixed, and the network is the first
     * AdNetwork2 constant.
     */
    private fun value(micros: Long) = AdValue2(micros, "USD", AdValue2.AdValuePrecision.PRECISE, AdNetwork2.values().first())

    @Test
    fun revenueIsReportedEachImpressionAndItsTotalOnceItReachesOneCent() {
        val app = RuntimeEnvironment.getApplication()
        val recorder = RecordingTracker()
        val reporter = TroasReporter(CompositeAnalyticsTracker(listOf(recorder)), app, Dispatchers.Unconfined)
        // The preferences file and the key read below share the name TaichiTroasCache.
        val cache = app.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE)

        reporter.reportTroas(value(0))
        // A zero value sends no event at all.
        assertEquals(emptyList<AnalyticsEvent>(), recorder.events)

        reporter.reportTroas(value(4_000))
        // 4,000 micros is 0.004 USD, reported as is; that is below one cent, so no total is sent
        // yet and the cache holds 0.004.
        assertEquals(listOf(AnalyticsEvent.AdImpressionRevenue(0.004, "USD", "PRECISE")), recorder.events)
        assertEquals(0.004f, cache.getFloat("TaichiTroasCache", -1f), 1e-6f)

        reporter.reportTroas(value(7_000))
        assertEquals(AnalyticsEvent.AdImpressionRevenue(0.007, "USD", "PRECISE"), recorder.events[1])
        // 7,000 micros raises the total to 0.004 + 0.007 = 0.011, which reaches one cent, so the
        // total follows the impression event as the third event.
        val total = recorder.events[2] as AnalyticsEvent.TotalAdsRevenue
        assertEquals(0.011f, total.value, 1e-6f)
        // Once the total has been sent, the cached total drops back to 0.
        assertEquals(0f, cache.getFloat("TaichiTroasCache", -1f), 0f)
    }
}
