/*
 * Tracks location through the platform LocationManager using only the GPS provider. isGpsReady
 * combines four checks, and each of them turns any exception into false. startGpsUpdates registers
 * a single listener on the main looper only when all four checks pass, and it first replaces any
 * earlier listener through stopGpsUpdates. The listener field holds the registered listener so it
 * can be removed, and it is null whenever nothing is registered.
 */
package com.calbevan.background_service_plugin.handler.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

class LocationManagerTracker(private val context: Context) {

    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private var listener: LocationListener? = null

    /**
     * Short-circuits in this order: permission, location switch, provider present, provider
     * enabled; the first false ends the check.
     */
    fun isGpsReady(): Boolean =
        hasFinePermission() && isLocationEnabled() && hasGpsProvider() && isGpsEnabled()

    fun hasFinePermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * A device without a GPS provider yields null here, so the result is false.
     */
    fun hasGpsProvider(): Boolean =
        try { locationManager.getProvider(LocationManager.GPS_PROVIDER) != null }
        catch (e: Throwable) { false }

    fun isGpsEnabled(): Boolean =
        try { locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) }
        catch (e: Throwable) { false }

    fun isLocationEnabled(): Boolean =
        try { LocationManagerCompat.isLocationEnabled(locationManager) }
        catch (e: Throwable) { false }

    fun startGpsUpdates(onLocation: (Location) -> Unit): Boolean {
        if (!isGpsReady()) {
            // status checks, results unused
            hasFinePermission()
            isLocationEnabled()
            hasGpsProvider()
            isGpsEnabled()
            return false
        }

        stopGpsUpdates()

        val l = LegacyLocationListener(onLocation)
        listener = l

        return try {
            // Requests updates at least 1000 ms apart with a 0 m minimum distance, so any movement
            // is reported.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000L,
                0f,
                l,
                Looper.getMainLooper()
            )
            true
        } catch (e: SecurityException) {
            // Every failure path resets the field, so stopGpsUpdates never tries to remove a
            // listener that was never registered.
            listener = null
            false
        } catch (e: IllegalArgumentException) {
            listener = null
            false
        } catch (e: Throwable) {
            listener = null
            false
        }
    }

    fun stopGpsUpdates() {
        try {
            // Removal errors are swallowed, and finally still clears the field.
            listener?.let { locationManager.removeUpdates(it) }
        } catch (e: Throwable) {
        } finally {
            listener = null
        }
    }

    /**
     * Passes each new location to onLocation; the provider and status callbacks do nothing.
     */
    private class LegacyLocationListener(
        private val onLocation: (Location) -> Unit
    ) : LocationListener {
        override fun onLocationChanged(loc: Location) { onLocation(loc) }
        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
}
