/*
 * Registers the tracker's listener for passive location updates, then seeds the tracker with the
 * best last known fix from the GPS and network providers.
 */
package sdk.network

import android.location.LocationManager

class LocationUpdateLambda (private val locationTracker: LocationTracker) {

    fun run() {
        with(locationTracker) {
            // Zero minimum time and zero distance ask for every passive fix as it arrives.
            locationManager.requestLocationUpdates(
                LocationManager.PASSIVE_PROVIDER,
                0L,
                0f,
                locationListener
            )

            val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // If only one provider has a fix, that fix is used; if both do, the newer one wins;
            // with neither, nothing is handled.
            when {
                gpsLocation != null && networkLocation == null -> handleLocation(gpsLocation)
                gpsLocation == null && networkLocation != null -> handleLocation(networkLocation)
                gpsLocation != null && networkLocation != null -> when {
                    // On equal timestamps the smaller accuracy radius wins, e.g. 5 m GPS beats 20
                    // m network; ties go to network.
                    gpsLocation.time == networkLocation.time -> when {
                        gpsLocation.accuracy < networkLocation.accuracy -> handleLocation(gpsLocation)
                        else -> handleLocation(networkLocation)
                    }
                    gpsLocation.time > networkLocation.time -> handleLocation(gpsLocation)
                    else -> handleLocation(networkLocation)
                }
            }
        }
    }
}
