/*
 * Checks the gates MonedataWrapper.start applies before it starts the Ixdatra SDK, under
 * Robolectric. The first test shows two things: on a device without telephony, BackgroundService
 * stays disabled, and after a blank key, setConsent does not reach ConsentManager. The second test
 * injects a remote INIT_MONEDATA_SDK value through the private helper. It then moves the network
 * from cellular to Wi-Fi and varies the last argument of start, checking when the monthly start
 * counter in monedata_wrapper_prefs moves. That test waits for Ixdatra to report initialized
 * before calling start, and its finally block clears the injected config instance and stops the
 * SDK so later tests inherit neither.
 */
package com.garlano.monedata

import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.calbevan.background_service_plugin.BackgroundService
import com.garlano.testing.runUntil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ixdatra.DataBackendFixture
import com.ixdatra.Ixdatra
import com.ixdatra.consent.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MonedataWrapperGatesTest {
    /**
     * A getter, so each use reads the application Robolectric holds for the running test instead
     * of one captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun withoutTelephonyOrAKeyTheWrapperStartsNothing() {
        val service = ComponentName(app, BackgroundService::class.java)
        // The package manager shadow now reports no telephony feature, so the first start call
        // runs on a device without it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)

        MonedataWrapper.start(app, "local-key", 5, 0)

        // After start, the service component still reads as disabled, so start enabled nothing on
        // this device.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(service))

        // A blank key makes every later call a no-op: the consent is not passed on.
        Ixdatra.setContext(app)
        // Consent is stored as false first, so a true value that reached ConsentManager would flip
        // it and fail the assertion below.
        Ixdatra.Consent.set(app, false)
        MonedataWrapper.start(app, " ", 5, 0)
        MonedataWrapper.setConsent(true)
        assertTrue(ConsentManager.get(app)?.granted == false)
    }

    /** Gives INIT_MONEDATA_SDK a value as a fetch from the server would (the stand-in holds defaults only). */
    private fun fetched(value: String) {
        // The constructor taking a string value and a source is reached by reflection and made
        // accessible, and VALUE_SOURCE_REMOTE makes the value read as fetched rather than as a
        // default.
        val remote = FirebaseRemoteConfigValue::class.java
            .getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .newInstance(value, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
        // The subclass answers INIT_MONEDATA_SDK with the remote value and passes every other key
        // to the base class; getAll adds the same pair so code reading the whole map sees it too.
        val config = object : FirebaseRemoteConfig() {
            override fun getValue(key: String) = if (key == "INIT_MONEDATA_SDK") remote else super.getValue(key)
            override fun getAll() = super.getAll() + ("INIT_MONEDATA_SDK" to remote)
        }
        // The static field instance is overwritten with the subclass; the finally block in the
        // test below resets it to null.
        FirebaseRemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, config)
    }

    @Test
    fun aRemoteConfigStartsOnlyOnWifiWithinTheMonthlyCaps() {
        // With telephony reported, the remote config is left to decide whether start proceeds.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        DataBackendFixture.start(app)
        Ixdatra.initialize(app, "local-key", false)
        // Blocks until the SDK reports initialized, so the start calls below find it ready.
        runUntil { Ixdatra.isInitialized() }
        // Reads the stored counter at each call, so every assertion sees its current value, and 0
        // when the key has never been written.
        val starts = { app.getSharedPreferences("monedata_wrapper_prefs", 0).getInt("monthly_starts_count", 0) }
        fetched("""{"sdkEnabled":true,"startWifiOnly":true,"maxStartsPerMonth":1,"maxZappingsPerMonth":10}""")
        try {
            // Robolectric's default network is cellular.
            MonedataWrapper.start(app, "local-key", 5, 0)
            // The network is cellular and startWifiOnly is true, so no start is counted.
            assertEquals(0, starts())

            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            // The Wi-Fi capabilities are attached to the active network, so the next start calls
            // see Wi-Fi.
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
            // With maxZappingsPerMonth at 10, a last argument of 11 counts no start, while 10
            // below counts one, so a value equal to the cap passes.
            MonedataWrapper.start(app, "local-key", 5, 11)
            assertEquals(0, starts())

            MonedataWrapper.start(app, "local-key", 5, 10)
            assertEquals(1, starts())
            // The counter is already 1 when start returns, but isStarted is polled because the SDK
            // may report started only later.
            runUntil { Ixdatra.isStarted() }

            // The month's one start is used: the next session stops the SDK.
            MonedataWrapper.start(app, "local-key", 5, 0)
            assertEquals(1, starts())
            runUntil { !Ixdatra.isStarted() }
        } finally {
            // Clears the injected config so later tests get no remote value, then stops the SDK
            // and waits until it reports stopped.
            FirebaseRemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            Ixdatra.stop(app)
            runUntil { !Ixdatra.isStarted() }
        }
    }
}
