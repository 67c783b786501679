/*
 * Checks the location provider's failure paths under Robolectric. With both location permissions
 * granted, a lookup reaches the fused location client, which this host answers with an
 * ApiException. With a missing permission the lookup fails with a SecurityException before the
 * client is asked.
 */
package com.garlano.coreprovider.location

import android.Manifest
import android.app.Application
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FusedLocationProviderTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun lookupAsksFusedLocationWhichThisHostLacks() {
        // Both permissions are granted here because the second test shows that coarse alone is
        // refused.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val provider = CurrentLocationProvider.createProvider(application)

        // The Play services task answers on the main looper, so the lookup runs off it.
        val lookup = GlobalScope.async(Dispatchers.IO) { runCatching { provider.getLastLocation() } }
        // Polls up to 400 times, 25 ms apart (about 10 seconds), idling the main looper each round
        // so the task's callback can run; once the lookup completes, the remaining rounds do
        // nothing.
        repeat(400) {
            if (!lookup.isCompleted) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(25)
            }
        }

        assertTrue(lookup.isCompleted)
        // getCompleted throws unless the deferred has finished, hence the assertion just above.
        assertTrue(lookup.getCompleted().exceptionOrNull() is ApiException)
    }

    @Test
    fun lookupWithoutBothPermissionsFailsBeforeAsking() {
        val provider = CurrentLocationProvider.createProvider(application)
        // With no permission granted, the failure comes back in the returned value instead of
        // being thrown.
        assertTrue(runBlocking { provider.getLastLocation() }.exceptionOrNull() is SecurityException)

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse location alone is not enough: hasLocationPermission needs both permissions.
        assertFalse(CurrentLocationProvider.hasLocationPermission(application))
        assertTrue(runBlocking { provider.getCurrentLocation() }.exceptionOrNull() is SecurityException)
    }
}
