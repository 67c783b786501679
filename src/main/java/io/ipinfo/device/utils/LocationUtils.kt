package io.ipinfo.device.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Performs reverse geocoding to get an address from coordinates when the GPS provider is enabled.
 */
@Suppress("DEPRECATION")
fun reverseGeocode(location: Location, context: Context): Address? {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // With GPS off this returns null even though coordinates are supplied.
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            // Performing reverse geocoding to get address details
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            // Null and empty results both resolve to null.
            return addresses?.firstOrNull()
        } catch (exception: Exception) {
            // Reverse geocoding failed; fall through to null
        }
    }
    return null
}

/**
 * Checks if location permissions are granted.
 */
fun hasLocationPermission(context: Context): Boolean {
    val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Either fine or coarse permission is enough.
    return fineLocation || coarseLocation
}

/**
 * Returns a string flag indicating whether location permission is granted ("1" or "0").
 */
fun getLocationPermissionFlag(context: Context): String {
    val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Same test as hasLocationPermission, encoded as "1" or "0" for query values.
    return if (fineLocation || coarseLocation) "1" else "0"
}
