/*
 * Checks that loadAndReport reads stored session totals from a preferences file and reports them
 * through the composite analytics tracker, with each rate bucketed by formatRateRange.
 * RecordingTracker keeps the last value sent for each key, so the test compares against
 * formatRateRange of the expected number and never hard-codes the bucket text.
 */
package com.garlano.ituner.ad.stats

import android.content.Context
import androidx.core.content.edit
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdRatioTrackerTest {

    private class RecordingTracker : AnalyticsListener {
        /**
         * Keyed by property name; a repeated key keeps only its latest value.
         */
        val properties = mutableMapOf<String, String?>()
        /**
         * Left empty because the composite tracker delivers these values to onEvent instead.
         */
        override fun onUserProperty(key: String, value: String?) {}
        // The composite tracker hands user properties to its listeners' onEvent.
        override fun onEvent(key: String, value: String?) {
            properties[key] = value
        }
        override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
        override fun onEventTracked(event: AnalyticsEvent) {}
    }

    @Test
    fun storedSessionStatsAreReportedAsRatiosAtStart() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ratios", Context.MODE_PRIVATE)
        prefs.edit {
            putLong("pref_ads_ratio_total_successful_plays", 12)
            putLong("pref_ads_ratio_total_interstitials", 2)
            putLong("pref_ads_ratio_total_sessions", 4)
            // Per-session interstitial counts, comma-separated, totalling 2.
            putString("pref_ads_ratio_last_five_sessions", "1,0,1,0,0")
        }
        val recorder = RecordingTracker()
        val analytics = CompositeAnalyticsTracker(listOf(recorder))

        // From the stored values: plays per session 12 / 4 = 3, and interstitials per session 2 /
        // 4 = 0.5.
        AdRatioTracker.shared.loadAndReport(prefs, analytics)

        // 12 plays and 2 interstitials over 4 sessions; 2 interstitials in the last five sessions.
        assertEquals(analytics.formatRateRange(3f), recorder.properties["plays_sessions_rate"])
        // interstitials_count is the stored total as plain text, not bucketed.
        assertEquals("2", recorder.properties["interstitials_count"])
        assertEquals(analytics.formatRateRange(0.5f), recorder.properties["interstitials_rate"])
        // The last-five figure is the sum 1 + 0 + 1 + 0 + 0 = 2, not an average, which would be
        // 0.4.
        assertEquals(analytics.formatRateRange(2f), recorder.properties["interstitial_rate_last_5"])
    }
}
