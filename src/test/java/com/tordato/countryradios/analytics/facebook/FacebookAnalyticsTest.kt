/*
 * Tests the counters that FacebookAnalytics keeps in the default shared preferences. The app's own
 * instance records no zapping count. A directly built instance marks the four-zappings report once
 * and stops counting at 4. An LTV value marks every milestone flag it reaches and none above. Each
 * report call returns a job, and joining it makes the preference writes visible before the checks.
 */
package com.tordato.countryradios.analytics.facebook

import androidx.preference.PreferenceManager
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FacebookAnalyticsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun appWithoutFacebookKeysCountsNothing() {
        // Uses the application's own instance, as built in its onCreate.
        runBlocking { CountryRadiosApplication.getInstance().facebookAnalytics.reportFourZappings().join() }

        assertFalse(prefs.contains("FACEBOOK_ZAPPING_COUNTER"))
    }

    @Test
    fun fourZappingsAreReportedOnceAndTheCounterStops() {
        // Built directly with an app id and client token, so reporting is active.
        val analytics = FacebookAnalytics(app, "app-id", "client-token")

        // Three calls leave the count below four, so nothing is reported yet.
        repeat(3) { runBlocking { analytics.reportFourZappings().join() } }
        assertFalse(prefs.getBoolean("FACEBOOK_REPORTED_FOUR_ZAPPINGS", false))

        repeat(2) { runBlocking { analytics.reportFourZappings().join() } }
        assertTrue(prefs.getBoolean("FACEBOOK_REPORTED_FOUR_ZAPPINGS", false))
        // Five calls still leave the counter at 4, because counting stops once the report is
        // marked.
        assertEquals(4, prefs.getInt("FACEBOOK_ZAPPING_COUNTER", 0))
    }

    @Test
    fun ltvMarksEveryReachedMilestoneAndNoHigherOne() {
        val analytics = FacebookAnalytics(app, "app-id", "client-token")

        // For this value, the 10- and 100-cent flags must be set and the 200-cent flag must not.
        runBlocking { analytics.reportLtvMilestones(1_234_567).join() }

        assertTrue(prefs.getBoolean("FACEBOOK_REPORTED_LTV_V2_100_CENTS", false))
        assertTrue(prefs.getBoolean("FACEBOOK_REPORTED_LTV_V2_10_CENTS", false))
        assertFalse(prefs.getBoolean("FACEBOOK_REPORTED_LTV_V2_200_CENTS", false))
    }
}
