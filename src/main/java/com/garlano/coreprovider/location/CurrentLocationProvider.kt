package com.garlano.coreprovider.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface CurrentLocationProvider {
    /**
     * Returns the last cached location.
     * @return The cached location or `null` if none is available; a failure if the location
     * permissions are not granted.
     */
    suspend fun getLastLocation(): Result<LocationValue?>

    /**
     * Requests a location fix, accepting a cached one no older than [maxUpdateAgeMillis].
     * @return The location fix or `null`; a failure if the location permissions are not granted.
     */
    suspend fun getCurrentLocation(timeoutMillis: Long = 5_000L, maxUpdateAgeMillis: Long = 600_000L): Result<LocationValue?>



    companion object {
        // Always returns the fused implementation.
        fun createProvider(context: Context): CurrentLocationProvider =
            FusedLocationProvider(context)

        // Both fine and coarse must be granted, so a coarse-only grant returns false.
        fun hasLocationPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
