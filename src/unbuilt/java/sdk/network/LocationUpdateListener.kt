package sdk.network

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/**
 * Forwards each location fix to the callback unchanged; provider and status events are ignored.
 */
private class LocationUpdateListener(private val callback: LocationCollector2) : LocationListener {

    /** Receives location updates and hands them to the callback. */
    override fun onLocationChanged(location: Location) {
       callback.handleLocation(location)
    }

    /** Provider lifecycle callback (not used). */
    override fun onProviderEnabled(provider: String) {}

    /** Provider lifecycle callback (not used). */
    override fun onProviderDisabled(provider: String) {}

    /** Provider status callback (not used). */
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}

}
