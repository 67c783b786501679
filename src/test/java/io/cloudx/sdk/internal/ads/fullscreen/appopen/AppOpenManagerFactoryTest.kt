package io.cloudx.sdk.internal.ads.fullscreen.appopen

import android.app.Activity
import androidx.preference.PreferenceManager
import com.garlano.testing.runUntil
import io.cloudx.localserver.LocalCloudXServer
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAppOpenListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXInitializationConfiguration
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterFactories
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppOpenManagerFactoryTest {

    private val server = LocalCloudXServer(0, arrayOf("local-app-open", "APP_OPEN")).start()

    @After
    fun tearDown() {
        CXSdk.instance.deinitialize()
        server.close()
    }

    @Test
    fun anAppOpenAdOfTheConfigAuctionsToANoFillAndCannotBeShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(CXDebugConfig.PREF_KEY_INIT_URL, server.initUrl()).commit()
        CloudX.initialize(activity.application, CloudXInitializationConfiguration.builder("local-app-key").build(), null)
        runUntil { CXSdk.instance.sdkContext != null }
        val sdk = CXSdk.instance.sdkContext!!

        val manager = AppOpenManagerFactory(
            activity, sdk.appKey, sdk.config, AdapterFactories(), SessionMetricsTracker(),
            sdk.eventTelemetryTracker, sdk.metricsTelemetryTracker, BidSignalsProvider(activity),
        ).createAppOpenManager(sdk.config.adUnits["local-app-open"] as Config.AdUnit.AppOpen) { JsonObject(emptyMap()) }
        val events = mutableListOf<String>()
        manager.listener = object : CloudXAppOpenListener {
            override fun onAdLoaded(ad: CloudXAd) { events += "loaded" }
            override fun onAdLoadFailed(adUnitId: String, error: CloudXError) { events += "loadFailed $adUnitId ${error.code}" }
            override fun onAdClicked(ad: CloudXAd) { events += "clicked" }
            override fun onAdDisplayed(ad: CloudXAd) { events += "displayed" }
            override fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError) { events += "displayFailed ${error.code}" }
            override fun onAdHidden(ad: CloudXAd) { events += "hidden" }
        }
        manager.load()
        runUntil { events.isNotEmpty() }
        assertEquals("POST /auction local-app-key", server.requests().last())
        manager.show(activity, null, null)
        assertEquals(listOf("loadFailed local-app-open NO_FILL", "displayFailed ADAPTER_AD_NOT_READY"), events)
        manager.destroy()
    }
}
