package com.garlano.coreprovider.ads.network

import android.app.Activity
import com.garlano.coreprovider.ads.banners.BannerConfig
import android.view.View
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.banners.WaterfallBannerController
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.consent.GoogleConsentManager
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.CombineMode
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.interstitials.InterstitialListener2
import com.garlano.testing.runUntil
import io.cloudx.localserver.LocalCloudXServer
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.testing.CXDebugConfig
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudXAdNetworkTest {

    private val server = LocalCloudXServer(0, arrayOf("local-interstitial", "INTERSTITIAL"), arrayOf("local-banner", "BANNER")).start()

    @After
    fun tearDown() {
        CXSdk.instance.deinitialize()
        server.close()
    }

    private object NO_TRACES : InterstitialConfig {
        override fun isEnabled() = true
        override fun getTimeoutMillis() = 60_000L
        override fun getPriority() = 1
        override fun getPlacement() = CombineMode.OR
        override fun getConfigurations(): List<Any?> = emptyList()
        override fun isPreloadEnabled() = false
    }

    private object NoAdListener : AdListener2 {
        override fun onAdRequested(adType: AdType2) {}
        override fun onAdEvent(adEvent: AdEvent2, adType: AdType2, metadata: AdRequestLoadMetadata) {}
        override fun onAdLoaded(adType: AdType2) {}
        override fun onAdFailed(adType: AdType2) {}
        override fun onPaidEvent(adType: AdType2, adValue: AdValue2) {}
        override fun onAdClicked() {}
        override fun onAdImpression(adType: AdType2) {}
        override fun onAdFailedToShow(adType: AdType2) {}
    }

    @Test
    fun cloudXStartsFromItsInitServerOncePerNetworkAFailedStartCanBeRetriedAndAnInterstitialAndABannerAuctionToANoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The init server is a setting (default preferences, else a resource) pointed at this machine.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(CXDebugConfig.PREF_KEY_INIT_URL, server.initUrl()).commit()
        server.failInits(1)

        val network = CloudXAdNetwork("local-app-key")
        var ready = 0
        network.showConsent(activity) { ready++ }
        runUntil { server.requests().size == 1 && CXSdk.instance.initState.value == InitializationState.Uninitialized }
        assertEquals(listOf("POST /sdk/init local-app-key"), server.requests())
        assertFalse(CloudX.isInitialized())

        // The same network does not start CloudX twice; the flow goes on at once either way.
        network.showConsent(activity) { ready++ }
        assertEquals(2, ready)

        // A new start after the failure fetches the config again and initialises.
        CloudXAdNetwork("local-app-key").showConsent(activity) { ready++ }
        runUntil { CloudX.isInitialized() }
        assertTrue(CloudX.isInitialized())
        assertEquals(2, server.requests().size)
        val config = (CXSdk.instance.initState.value as InitializationState.Initialized).sdkContext.config
        assertEquals(listOf("local-interstitial", "local-banner"), config.adUnits.keys.toList())
        assertEquals(server.baseUrl() + "/auction", config.auctionEndpointUrl)

        // An interstitial of the app's CloudX network runs an auction; the service has no bid.
        val failures = mutableListOf<Pair<AdFailureReason, Boolean>>()
        val interstitial = CloudXAdNetwork("local-app-key").createInterstitial(
            InterstitialAdsConfiguration("cloudx", AdNetwork2.CLOUDX, "local-interstitial", false, null), false, NO_TRACES,
        )
        interstitial.load3(activity, null, null, object : InterstitialListener2 {
            override fun onAdLoaded() {}
            override fun onAdEvent(event: AdEvent2, metadata: AdRequestLoadMetadata) {}
            override fun onPaidEvent(value: AdValue2) {}
            override fun onAdFailedToLoad(reason: AdFailureReason, shouldRetryRequest: Boolean) { failures += reason to shouldRetryRequest }
            override fun onAdClicked() {}
            override fun onAdImpression() {}
            override fun onDismiss() {}
        }, "")
        runUntil { failures.isNotEmpty() }
        assertEquals("POST /auction local-app-key", server.requests().last())
        assertEquals(listOf(AdFailureReason.NETWORK_FAILED to false), failures)
        assertFalse(interstitial.show(activity))

        // A banner of the app's CloudX waterfall runs its engine's auction too; the no fill ends the pass.
        val container = FrameLayout(activity)
        val banners = WaterfallBannerController(
            false, "normal",
            DefaultBannerFactory(
                mapOf(AdNetwork2.CLOUDX to CloudXAdNetwork("local-app-key")),
                listOf(BannerAdsConfiguration("cloudx", AdNetwork2.CLOUDX, "local-banner", false, null, null)),
                listOf("cloudx"),
            ) { false },
            object : BannerConfig {
                override fun isEnabled() = false
                override fun getRefreshIntervalMillis() = 60_000L
            },
            GoogleConsentManager(activity.application), NoAdListener,
        )
        banners.attach(activity, container)
        runUntil { container.visibility == View.GONE }
        assertEquals(2, server.requests().count { it == "POST /auction local-app-key" })
        banners.onDestroy()
    }
}
