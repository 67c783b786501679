/*
 * Tests that the application reports the user property USER_ADS_KVP_FIRST_FLOOR only for the first
 * successful interstitial load with a numeric floor, and only once. Each test replaces the
 * analytics manager with a composite that records this key. The test feeds LOAD_FINISHED events to
 * app.onAdEvent and waits a bounded time for reports. The waits run out in full when no report is
 * expected, so a late wrong report is still seen.
 */
package com.tordato.countryradios.analytics

import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.countryradios.CountryRadiosApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class FirstKvpSuccessTrackerTest {

    /**
     * The analyticsManager of this shared instance is replaced before each test.
     */
    private val app = CountryRadiosApplication.getInstance()
    /**
     * Read and written only under its own lock, in onEvent and awaitReports.
     */
    private val reported = mutableListOf<Pair<String, String?>>()

    @Before
    fun setUp() {
        app.analyticsManager = CompositeAnalyticsTracker(listOf(object : AnalyticsListener {
            override fun onUserProperty(key: String, value: String?) {}
            // The composite tracker hands its user properties to onEvent (the start's own first-session ones may
            // arrive too).
            override fun onEvent(key: String, value: String?) {
                // Only this key is kept; other user properties from app start are dropped.
                if (key == "USER_ADS_KVP_FIRST_FLOOR") synchronized(reported) { reported += key to value }
            }
            override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
            override fun onEventTracked(event: AnalyticsEvent) {}
        }))
    }

    /**
     * Builds a LOAD_FINISHED event; a non-null floor becomes the key-value pair ("floor", floor).
     */
    private fun loaded(format: AdType2, success: Boolean, floor: String?) = AdEventListener2.OnAdEventMetadata(
        AdEvent2.LOAD_FINISHED, format,
        AdRequestLoadMetadata("id", true, success, null, false, Instant.now(), Duration.ZERO, AdNetwork2.ADMOB, "",
            floor?.let { "floor" to it }, null),
    )

    /**
     * Polls up to 100 × 20 ms = 2 s until count reports arrive, then waits 100 ms more for late
     * ones.
     */
    private fun awaitReports(count: Int) {
        repeat(100) { if (synchronized(reported) { reported.size } < count) Thread.sleep(20) }
        Thread.sleep(100)
    }

    @Test
    fun theFirstNumericFloorOfALoadedInterstitialIsReportedOnce() {
        app.onAdEvent(loaded(AdType2.INTERSTITIAL, true, "250"))
        awaitReports(1)
        app.onAdEvent(loaded(AdType2.INTERSTITIAL, true, "300"))
        // Waits for a second report that must not come, so the full 2 s pass before the check.
        awaitReports(2)

        assertEquals(listOf<Pair<String, String?>>("USER_ADS_KVP_FIRST_FLOOR" to "250"), reported)
    }

    @Test
    fun failedLoadsOtherFormatsAndNonNumericFloorsAreNotReported() {
        app.onAdEvent(loaded(AdType2.INTERSTITIAL, false, "250"))
        app.onAdEvent(loaded(AdType2.BANNER, true, "250"))
        app.onAdEvent(loaded(AdType2.INTERSTITIAL, true, "high"))
        // None is expected, so this waits the full time to catch any late report.
        awaitReports(1)

        assertEquals(emptyList<Pair<String, String?>>(), reported)
    }
}
