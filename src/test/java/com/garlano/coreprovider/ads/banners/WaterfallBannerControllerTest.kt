package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import com.garlano.coreprovider.consent.GoogleConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WaterfallBannerControllerTest {

    private class RecordingListener : AdListener2 {
        val finished = mutableListOf<AdRequestLoadMetadata>()
        var loaded = 0
        override fun onAdRequested(adType: AdType2) {}
        override fun onAdEvent(adEvent: AdEvent2, adType: AdType2, metadata: AdRequestLoadMetadata) {
            if (adEvent == AdEvent2.LOAD_FINISHED) finished += metadata
        }
        override fun onAdLoaded(adType: AdType2) { loaded++ }
        override fun onAdFailed(adType: AdType2) {}
        override fun onPaidEvent(adType: AdType2, adValue: AdValue2) {}
        override fun onAdClicked() {}
        override fun onAdImpression(adType: AdType2) {}
        override fun onAdFailedToShow(adType: AdType2) {}
    }

    private val config = object : BannerConfig {
        override fun isEnabled() = true
        override fun getRefreshIntervalMillis() = 60_000L
    }

    private fun unit(nickname: String) =
        BannerAdsConfiguration(nickname, AdNetwork2.ADMOB, "unit-$nickname", false, null, null)

    @Test
    fun noFillFallsBackThroughTheWholeWaterfallThenHidesTheContainer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).apply { visibility = View.VISIBLE }
        val factory = DefaultBannerFactory(
            mapOf(AdNetwork2.ADMOB to AdmobAdNetwork()),
            listOf(unit("first"), unit("second")),
            listOf("first", "second"),
        ) { false }
        val listener = RecordingListener()
        val controller = WaterfallBannerController(
            false, "normal", factory, config, GoogleConsentManager(activity.application), listener
        )

        controller.attach(activity, container)
        shadowOf(Looper.getMainLooper()).idle()

        // Each placement is requested once: the first no-fill moves on to the second, and the
        // second closes the pass.
        assertEquals(2, listener.finished.size)
        assertTrue(listener.finished.all { !it.success && it.errorCause == AdFailureReason.NETWORK_FAILED })
        assertEquals(0, listener.loaded)
        assertEquals(View.GONE, container.visibility)
        controller.onDestroy()
    }
}
