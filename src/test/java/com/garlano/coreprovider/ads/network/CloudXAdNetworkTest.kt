package com.garlano.coreprovider.ads.network

import android.app.Activity
import com.garlano.testing.runUntil
import io.cloudx.localserver.LocalCloudXServer
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.testing.CXDebugConfig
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

    @Test
    fun cloudXStartsFromItsInitServerOncePerNetworkAndAFailedStartCanBeRetried() {
        CXDebugConfig.initServer = CXDebugConfig.Server(server.initUrl())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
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
        assertEquals(listOf("local-interstitial", "local-banner"), config.adUnits.map { it.id })
        assertEquals(server.baseUrl() + "/auction", config.auctionEndpointUrl)
    }
}
