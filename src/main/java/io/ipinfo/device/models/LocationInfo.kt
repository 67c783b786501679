package io.ipinfo.device.models

import android.location.Address
import android.location.Location
import android.os.SystemClock
import io.ipinfo.device.utils.buildQueryString
import java.util.concurrent.TimeUnit

data class LocationInfo(
    var deviceId: String = "",
    var language: String = "",
    var timezone: String = "",
    var location: Location? = null,
    var address: Address? = null
) {

    override fun toString(): String {
        // Calculate time since the last location update (in seconds)
        val locationAge = location?.let {
            // Both timestamps use the elapsed-realtime clock, so wall-clock changes do not affect
            // the age. The conversion truncates, so 2,900,000,000 ns becomes 2.
            TimeUnit.SECONDS.convert(
                SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos,
                TimeUnit.NANOSECONDS
            )
        }

        // Every location and address key is always present and is sent as an empty string when
        // location or address is null.
        val query = mutableMapOf(
            "language" to language,
            "timezone" to timezone,
            "lat" to (location?.latitude?.toString() ?: ""),
            "lon" to (location?.longitude?.toString() ?: ""),
            "a" to (location?.accuracy?.toString() ?: ""),
            "ea" to (location?.altitude?.toString() ?: ""),
            "va" to (location.getVerticalAccuracy()?.toString() ?: ""),
            "sp" to (location?.speed?.toString() ?: ""),
            "sa" to (location.getSpeedAccuracy()?.toString() ?: ""),
            "s" to (address?.thoroughfare ?: ""),
            "c" to (address?.locality ?: ""),
            "sr" to (address?.subAdminArea ?: ""),
            "r" to (address?.adminArea ?: ""),
            "cc" to (address?.countryCode ?: ""),
            "z" to (address?.postalCode ?: ""),
            "i" to (address?.featureName ?: "")
        )

        // age is the only key left out entirely instead of sent empty when there is no location.
        locationAge?.let { 
            query["age"] = it.toString() 
        }

        return buildQueryString(query, deviceId)
    }
}
