package com.garlano.coreprovider.location

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FusedLocationProviderTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun lookupWithoutLocationPermissionFails() {
        val provider = CurrentLocationProvider.createProvider(application)

        val result = runBlocking { provider.getLastLocation() }

        assertTrue(result.exceptionOrNull() is SecurityException)
    }

    @Test
    fun bothPermissionsAreNeeded() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(!CurrentLocationProvider.hasLocationPermission(application))
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(CurrentLocationProvider.hasLocationPermission(application))
    }
}
