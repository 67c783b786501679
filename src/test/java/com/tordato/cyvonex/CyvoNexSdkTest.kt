package com.tordato.cyvonex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.cyvonex.geolocation.data.db.DatabaseProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CyvoNexSdkTest {

    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun giveTcfConsent(vendorBit: Char) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", "CQ-local-tc-string")
            .putString("IABTCF_SpecialFeaturesOptIns", "1")
            .putString("IABTCF_PurposeConsents", "1111111111")
            .putString("IABTCF_VendorConsents", "0".repeat(680) + vendorBit)
            .commit()
    }

    /** Sends the app-updated broadcast (the manifest's receiver syncs the SDK), then a location fix. */
    private fun appUpdatedThenLocation(latitude: Double): Long {
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        // Past the SDK's minimum time between fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = -0.12
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
        return storedSamples()
    }

    private fun storedSamples(): Long =
        DatabaseProvider.getDatabase(app).openHelper.readableDatabase
            .query("SELECT COUNT(*) FROM LocationModel").use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun storesLocationSamplesOnlyWhenSwitchedOnWithPermissionAndConsent() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ENABLE_CYVONEX" to true))
        giveTcfConsent(vendorBit = '1')

        // No location permission: nothing is collected.
        assertEquals(0L, appUpdatedThenLocation(51.5))

        // The start waits for the app's next resume with the permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // (Robolectric keeps one process lifecycle for all tests' applications: moved by hand.)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(1L, appUpdatedThenLocation(51.6))

        // The remote switch off: the SDK is stopped; on again: it starts again.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ENABLE_CYVONEX" to false))
        assertEquals(1L, appUpdatedThenLocation(51.7))
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ENABLE_CYVONEX" to true))
        assertEquals(2L, appUpdatedThenLocation(51.8))

        // The vendor's consent is withdrawn: the next fix is not stored.
        giveTcfConsent(vendorBit = '0')
        assertEquals(2L, appUpdatedThenLocation(51.9))
    }
}
