/*
 * Checks remote frequency caps from parsing to storage. parseCapsFromJson turns JSON into
 * RemoteFrequencyCap values. createFromCap builds a counter whose expiry is its start time plus
 * the cap period. AdsPreferences saves, reads and clears counters by ad format and ad unit.
 * incrementImpressions returns the counter that is then saved, so a new count lasts only once it
 * has been written back.
 */
package com.garlano.coreprovider.preferences

import com.garlano.coreprovider.ads.domain.CapPeriod
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FrequencyCapTest {

    @Test
    fun remoteCapsParseOneObjectOrAListAndAllMeansEveryAdUnit() {
        // A single object, not an array, still gives a one-element list; "ALL" sets capAllAdUnits
        // and leaves adUnit null, and the lowercase period name still maps to HOURS.
        val single = RemoteFrequencyCap.parseCapsFromJson(
            """{"adUnit":"ALL","maxImpressions":2,"capPeriodValue":1,"capPeriod":"hours"}"""
        ).single()
        assertTrue(single.capAllAdUnits)
        assertNull(single.adUnit)
        assertEquals(CapPeriod.HOURS, single.capPeriod)

        val list = RemoteFrequencyCap.parseCapsFromJson(
            """[{"adUnit":"admob_normal","maxImpressions":3,"capPeriodValue":10,"capPeriod":"MINUTES"},
                {"adUnit":"","maxImpressions":1,"capPeriodValue":1,"capPeriod":"DAYS"},
                {"adUnit":"admob_kvp","maxImpressions":1,"capPeriodValue":1,"capPeriod":"WEEKS"}]"""
        )
        // A blank ad unit is dropped; an unknown period parses as NO_CAPS, which disables the cap.
        assertEquals(listOf("admob_normal", "admob_kvp"), list.map { it.adUnit })
        assertTrue(list[0].isEnabled())
        assertFalse(list[1].isEnabled())
        // Input that is not JSON gives an empty list instead of throwing.
        assertTrue(RemoteFrequencyCap.parseCapsFromJson("not json").isEmpty())
    }

    @Test
    fun storedCounterReachesItsLimitAndExpiresAfterThePeriod() {
        val prefs = AdsPreferences(RuntimeEnvironment.getApplication())
        // An enabled cap on one unit: at most 2 impressions per 10 minutes.
        val cap = RemoteFrequencyCap(false, "admob_normal", 2, 10, CapPeriod.MINUTES)
        val start = 1_000_000L
        val counter = FrequencyCapPrefsCounter.createFromCap(cap, start)!!
        // Expiry is start plus period: 1,000,000 + 600,000 = 1,600,000 ms.
        assertEquals(start + TimeUnit.MINUTES.toMillis(10), counter.timeExpirationMs)

        prefs.saveFreqCap("interstitial", "admob_normal", counter.incrementImpressions())
        val once = prefs.getFreqCap("interstitial", "admob_normal")!!
        assertFalse(once.isLimitReached())

        // Two more increments on a stored count of 1 would make 3, but the count stops at the
        // maximum of 2.
        prefs.saveFreqCap("interstitial", "admob_normal", once.incrementImpressions().incrementImpressions())
        val capped = prefs.getFreqCap("interstitial", "admob_normal")!!
        // Impressions never pass the maximum.
        assertEquals(2, capped.currentImpressions)
        assertTrue(capped.isLimitReached())
        // Expiry is inclusive: one millisecond before it the counter is still live, and at exactly
        // that time it has expired.
        assertFalse(capped.isExpiredAt(counter.timeExpirationMs - 1))
        assertTrue(capped.isExpiredAt(counter.timeExpirationMs))

        prefs.clearFreqCap("interstitial", "admob_normal")
        // After clearing, reading the same format and unit gives null rather than an empty
        // counter.
        assertNull(prefs.getFreqCap("interstitial", "admob_normal"))
        // A disabled cap makes no counter.
        assertNull(FrequencyCapPrefsCounter.createFromCap(RemoteFrequencyCap.NO_CAPS_FREQUENCY_CAP, start))
    }
}
