/*
 * Delivers device locations from the fused location provider in one of two modes: a balanced
 * low-power mode and a high-accuracy one-second mode. Each start method checks for fine or coarse
 * permission and calls stopUpdates, so only one callback stays registered. It then builds a
 * LocationRequest, registers a callback on the main looper and flushes any batched fixes. The
 * callback field is the shared state: it holds the registered callback so stopUpdates can remove
 * it, and it is reset to null whenever registration fails or updates stop.
 */
package com.calbevan.background_service_plugin.handler.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

class FusedLocationTracker(private val context: Context) {

    private val fusedClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private var callback: LocationCallback? = null

    fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val coarse = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Either permission is enough, so a true result does not mean precise location was
        // granted.
        return fine || coarse
    }

    fun startBalancedUpdates(onLocation: (Location) -> Unit): Boolean {
        if (!hasLocationPermission()) return false
        stopUpdates()

        // Aims for a fix every 5 s but allows fixes 3 s apart. It batches for up to 10 s, ignores
        // moves under 5 m and accepts a cached fix up to 15 s old.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 5000L).apply {
            setMinUpdateIntervalMillis(3000L)
            setMaxUpdateDelayMillis(10000L)
            setGranularity(Granularity.GRANULARITY_FINE)
            setMinUpdateDistanceMeters(5.0f)
            setMaxUpdateAgeMillis(15000L)
            setWaitForAccurateLocation(false)
        }.build()

        val cb = BalancedLocationCallback(onLocation)
        callback = cb

        return try {
            fusedClient.requestLocationUpdates(request, cb, Looper.getMainLooper())
            // Asks the provider to deliver any batched locations now instead of waiting out the
            // maximum update delay.
            fusedClient.flushLocations()
            true
        } catch (e: SecurityException) {
            // Clearing the field keeps stopUpdates from trying to remove a callback that was never
            // registered.
            callback = null
            false
        } catch (e: Throwable) {
            callback = null
            false
        }
    }

    fun startFineUpdates(onLocation: (Location) -> Unit): Boolean {
        if (!hasLocationPermission()) return false
        stopUpdates()

        // Targets one fix per second with no batching. Every movement counts, and cached fixes may
        // be at most 2 s old.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).apply {
            setMinUpdateIntervalMillis(1000L)
            setMaxUpdateDelayMillis(1000L)
            setGranularity(Granularity.GRANULARITY_FINE)
            setMinUpdateDistanceMeters(0.0f)
            setMaxUpdateAgeMillis(2000L)
            setWaitForAccurateLocation(false)
        }.build()

        val cb = FineLocationCallback(onLocation)
        callback = cb

        return try {
            fusedClient.requestLocationUpdates(request, cb, Looper.getMainLooper())
            fusedClient.flushLocations()
            true
        } catch (e: SecurityException) {
            // Same reset as in the balanced mode, for both permission and other failures.
            callback = null
            false
        } catch (e: Throwable) {
            callback = null
            false
        }
    }

    fun stopUpdates() {
        try {
            // Removal errors are ignored and the field is cleared in finally, so a later start
            // always begins with nothing registered.
            callback?.let { fusedClient.removeLocationUpdates(it) }
        } catch (e: Throwable) {
        } finally {
            callback = null
        }
    }

    /**
     * Both callback classes forward only the newest fix in a result and skip results that carry no
     * location.
     */
    private class BalancedLocationCallback(
        private val onLocation: (Location) -> Unit
    ) : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let(onLocation)
        }
    }

    private class FineLocationCallback(
        private val onLocation: (Location) -> Unit
    ) : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let(onLocation)
        }
    }
}
