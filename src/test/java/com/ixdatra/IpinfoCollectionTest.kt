package com.ixdatra

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.garlano.testing.runUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class IpinfoCollectionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theStartedAdapterLooksUpTheAddressOfANewWifiNetwork() {
        DataBackendFixture.start(app)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        Ixdatra.initialize(app, app.getString(com.garlano.itunerlib.R.string.monedata_asset_key), false)
        runUntil { Ixdatra.isInitialized() }
        val ipinfo = PartnerRegistry.findAdapterById("ipinfo")!!
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            Ixdatra.Consent.set(app, true)
            Ixdatra.start(app)
            runUntil { ipinfo.isStarted() }
            runUntil { shadowOf(cm).networkCallbacks.any { it.javaClass.name.startsWith("io.ipinfo") } }
            val callback = shadowOf(cm).networkCallbacks.first { it.javaClass.name.startsWith("io.ipinfo") }
            val network = ShadowNetwork.newInstance(700)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(cm).setNetworkCapabilities(network, capabilities)
            callback.onAvailable(network)

            runUntil { DataBackendFixture.server.received("/json").size >= 2 }
            assertTrue(DataBackendFixture.server.received("/json").first().contains("x-conn-details"))
        } finally {
            Ixdatra.stop(app)
            runUntil { !ipinfo.isStarted() }
        }
    }
}
