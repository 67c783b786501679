package com.garlano.ituner.location

/**
 * A stored location and where it came from.
 */
data class LocationInfo(val latitude: Double, val longitude: Double, val source: Source) {
    enum class Source {
        GPS,
        NETWORK_IP
    }
}
