package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import androidx.preference.PreferenceManager
import com.garlano.testing.runUntil
import io.cloudx.localserver.LocalCloudXServer
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXInitializationConfiguration
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.CloudXRewardedListener
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.testing.CXDebugConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CXRewardedAdTest {

    private val server = LocalCloudXServer(0, arrayOf("local-rewarded", "REWARDED"), arrayOf("local-banner", "BANNER")).start()

    @After
    fun tearDown() {
        CXSdk.instance.deinitialize()
        server.close()
    }

    private class Recorder : CloudXRewardedListener {
        val events = mutableListOf<String>()
        override fun onAdLoaded(ad: CloudXAd) { events += "loaded" }
        override fun onAdLoadFailed(adUnitId: String, error: CloudXError) { events += "loadFailed $adUnitId ${error.code}" }
        override fun onAdClicked(ad: CloudXAd) { events += "clicked" }
        override fun onAdDisplayed(ad: CloudXAd) { events += "displayed" }
        override fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError) { events += "displayFailed ${ad.adUnitId} ${error.code}" }
        override fun onAdHidden(ad: CloudXAd) { events += "hidden" }
        override fun onUserRewarded(ad: CloudXAd, reward: CloudXReward) { events += "rewarded" }
    }

    @Test
    fun aRewardedLoadQueuedBeforeInitRunsItsAuctionToANoFillAndAnAdUnitOfAnotherFormatIsRefused() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(CXDebugConfig.PREF_KEY_INIT_URL, server.initUrl()).commit()
        val rewarded = CXRewardedAd("local-rewarded")
        val listener = Recorder()
        rewarded.listener = listener

        // Before CloudX starts, a load fails at once.
        rewarded.load()
        runUntil { listener.events.isNotEmpty() }
        assertEquals(listOf("loadFailed local-rewarded NOT_INITIALIZED"), listener.events)

        // Loaded while the SDK starts: the load waits for the config and the ad's manager, then auctions.
        CloudX.initialize(activity.application, CloudXInitializationConfiguration.builder("local-app-key").build(), null)
        runUntil { CXSdk.instance.initState.value != InitializationState.Uninitialized }
        rewarded.load()
        runUntil { listener.events.size == 2 }
        assertEquals("loadFailed local-rewarded NO_FILL", listener.events.last())
        assertEquals("POST /auction local-app-key", server.requests().last())
        assertFalse(rewarded.isAdReady())
        rewarded.show(activity, null, null)
        assertEquals("displayFailed local-rewarded ADAPTER_AD_NOT_READY", listener.events.last())

        // A banner unit is not a rewarded one: load and show report the ad unit error, no auction runs.
        val auctions = server.requests().size
        val wrong = CXRewardedAd("local-banner")
        val wrongListener = Recorder()
        wrong.listener = wrongListener
        wrong.load()
        runUntil { wrongListener.events.isNotEmpty() }
        wrong.show(activity, "p", null)
        runUntil { wrongListener.events.size == 2 }
        assertEquals(listOf("loadFailed local-banner INVALID_AD_UNIT", "displayFailed local-banner INVALID_AD_UNIT"), wrongListener.events)
        assertEquals(auctions, server.requests().size)
        rewarded.destroy()
        wrong.destroy()
    }
}
