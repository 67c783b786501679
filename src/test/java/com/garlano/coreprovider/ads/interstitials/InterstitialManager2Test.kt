/*
 * Tests InterstitialManager2 over an AdMob-then-CloudX waterfall in which neither network fills
 * under Robolectric. Consent is stubbed as final and not needed, so loading is never held back by
 * it. The first test runs showAd and then showInterstitial, and checks the failed requests, the
 * single failed show and the attempt counted in AdsPreferences. The second test stores a frequency
 * counter for all units before the manager starts, and checks that no request is made. Each test
 * gets new instance fields, so the listener counts start at zero.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.CapPeriod
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import com.garlano.coreprovider.ads.network.CloudXAdNetwork
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialManager2Test {

    /**
     * Counts loads, impressions and failed shows, and keeps the metadata of LOAD_FINISHED events.
     */
    private class RecordingListener : AdListener2 {
        val finished = mutableListOf<AdRequestLoadMetadata>()
        var loaded = 0
        var impressions = 0
        var failedToShow = 0
        override fun onAdRequested(adType: AdType2) {}
        override fun onAdEvent(adEvent: AdEvent2, adType: AdType2, metadata: AdRequestLoadMetadata) {
            if (adEvent == AdEvent2.LOAD_FINISHED) finished += metadata
        }
        override fun onAdLoaded(adType: AdType2) { loaded++ }
        override fun onAdFailed(adType: AdType2) {}
        override fun onPaidEvent(adType: AdType2, adValue: AdValue2) {}
        override fun onAdClicked() {}
        override fun onAdImpression(adType: AdType2) { impressions++ }
        override fun onAdFailedToShow(adType: AdType2) { failedToShow++ }
    }

    /**
     * Consent is always known and final and never required, so no form or consent request stands
     * in the way of loading.
     */
    private class Consent(application: Application) : AdsConsent(application) {
        override fun isConsentNeeded() = false
        override fun isConsentStatusKnown() = true
        override fun hasFinalConsent() = true
        override fun isConsentRequired() = false
        override fun requestConsentInfo(activity: Activity) {}
        override fun showForm(activity: Activity, limitAdPersonalization: Boolean) {}
    }

    /**
     * The caps handed in are returned as the configurations, which is how frequency caps reach the
     * manager. The timeout is 60 seconds.
     */
    private class Config(private val caps: List<RemoteFrequencyCap>) : InterstitialConfig {
        override fun isEnabled() = true
        override fun getTimeoutMillis() = 60_000L
        override fun getPriority() = 1
        override fun getPlacement() = CombineMode.OR
        override fun getConfigurations(): List<Any?> = caps
        override fun isPreloadEnabled() = false
    }

    private val application = RuntimeEnvironment.getApplication()
    /**
     * Backed by the Robolectric application, so counters saved here are what the manager reads.
     */
    private val preferences = AdsPreferences(application)
    private val listener = RecordingListener()

    /**
     * Builds a manager over units "admob" and "cloudx" in that order. The optional caps list
     * defaults to none.
     */
    private fun manager(caps: List<RemoteFrequencyCap> = emptyList()): InterstitialManager2 {
        val factory = DefaultInterstitialFactory(
            mapOf(AdNetwork2.ADMOB to AdmobAdNetwork(), AdNetwork2.CLOUDX to CloudXAdNetwork("")),
            listOf(
                InterstitialAdsConfiguration("admob", AdNetwork2.ADMOB, "unit-admob", false, null),
                InterstitialAdsConfiguration("cloudx", AdNetwork2.CLOUDX, "unit-cloudx", false, null),
            ),
            listOf("admob", "cloudx"),
        ) { false }
        return InterstitialManager2(false, false, factory, Config(caps), Consent(application), preferences, listener) { true }
    }

    @Test
    fun interstitialRequestRunsTheWaterfallToANoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = manager()

        // showAd starts the waterfall. Idling the looper lets both requests fail before
        // showInterstitial tries to display.
        manager.showAd(activity)
        shadowOf(Looper.getMainLooper()).idle()
        manager.showInterstitial()

        // AdMob reports its finished request; CloudX reports only the failure. The show fails at
        // once, which needs both requests to have left loading, so both answered without an ad.
        assertEquals(listOf(AdNetwork2.ADMOB), listener.finished.map { it.requestedNetwork })
        // The single finished entry, from AdMob, reports no success.
        assertEquals(listOf(false), listener.finished.map { it.success })
        assertEquals(0, listener.loaded)
        assertEquals(0, listener.impressions)
        // One show attempt, and it failed because no ad was loaded.
        assertEquals(1, listener.failedToShow)
        // The attempt was counted towards the zapping condition.
        assertEquals(1, preferences.getIntPrefD())
    }

    @Test
    fun aReachedFrequencyCapForAllAdUnitsLoadsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Builds a counter from the cap at the current time with one impression already counted.
        val cap = RemoteFrequencyCap(true, null, 1, 1, CapPeriod.HOURS)
        // !! fails the test at once if createFromCap gives no counter.
        val counter = FrequencyCapPrefsCounter.createFromCap(cap, System.currentTimeMillis())!!.incrementImpressions()
        // Stored under ad type "interstitial" and key "all", so the cap applies to every unit the
        // manager could request.
        preferences.saveFreqCap("interstitial", "all", counter)
        val manager = manager(listOf(cap))

        manager.showAd(activity)
        shadowOf(Looper.getMainLooper()).idle()

        // No LOAD_FINISHED event means no network was asked for an ad.
        assertEquals(0, listener.finished.size)
        assertEquals(0, listener.loaded)
    }
}
