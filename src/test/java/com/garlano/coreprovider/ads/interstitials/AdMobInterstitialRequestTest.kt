/*
 * Loads an AdMob interstitial through DefaultInterstitialFactory under Robolectric and checks how
 * the no-fill surfaces. The listener must get one NETWORK_FAILED marked as not to be retried, no
 * load and exactly one LOAD_FINISHED with failed AdMob metadata. The failed interstitial then has
 * nothing to show and no paid value.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdMobInterstitialRequestTest {

    /**
     * Records each failure together with its retry flag, keeps the metadata of LOAD_FINISHED
     * events and counts loads.
     */
    private class RecordingListener : InterstitialListener2 {
        val failures = mutableListOf<Pair<AdFailureReason, Boolean>>()
        val finished = mutableListOf<AdRequestLoadMetadata>()
        var loaded = 0
        override fun onAdLoaded() { loaded++ }
        override fun onAdEvent(event: AdEvent2, metadata: AdRequestLoadMetadata) {
            if (event == AdEvent2.LOAD_FINISHED) finished += metadata
        }
        override fun onPaidEvent(value: AdValue2) {}
        override fun onAdFailedToLoad(reason: AdFailureReason, shouldRetryRequest: Boolean) {
            failures += reason to shouldRetryRequest
        }
        override fun onAdClicked() {}
        override fun onAdImpression() {}
        override fun onDismiss() {}
    }

    /**
     * Enabled, with a zero timeout, priority 3, no frequency configurations and preloading off.
     */
    private val config = object : InterstitialConfig {
        override fun isEnabled() = true
        override fun getTimeoutMillis() = 0L
        override fun getPriority() = 3
        override fun getPlacement() = CombineMode.OR
        override fun getConfigurations(): List<Any?> = emptyList()
        override fun isPreloadEnabled() = false
    }

    @Test
    fun requestThroughTheFactoryEndsInANoFillThatIsNotRetried() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A single AdMob unit named "admob_normal" is both the configuration and the only entry in
        // the order list.
        val factory = DefaultInterstitialFactory(
            mapOf(AdNetwork2.ADMOB to AdmobAdNetwork()),
            listOf(InterstitialAdsConfiguration("admob_normal", AdNetwork2.ADMOB, "unit-normal", false, null)),
            listOf("admob_normal"),
        ) { false }
        val listener = RecordingListener()

        // The interstitial is built by nickname, so the name must match a configured unit.
        val interstitial = factory.createInterstitial("admob_normal", config, null)
        interstitial.load3(activity, false, null, listener, "test")
        // Runs the posted main-looper tasks, so the failure and finish callbacks have arrived.
        shadowOf(Looper.getMainLooper()).idle()

        // One failure, with the retry flag false: a no-fill is not asked to be requested again.
        assertEquals(listOf(AdFailureReason.NETWORK_FAILED to false), listener.failures)
        assertEquals(0, listener.loaded)
        // single() fails unless there is exactly one LOAD_FINISHED event.
        val metadata = listener.finished.single()
        assertFalse(metadata.success)
        assertEquals(AdNetwork2.ADMOB, metadata.requestedNetwork)
        // A failed request holds no ad, so there is nothing to show.
        assertFalse(interstitial.show(activity))
        // No ad was served, so no paid value is attached.
        assertNull(metadata.paidAdValue)
    }
}
