/*
 * Holds one location fix and flattens it into a string-keyed map whose keys equal the property
 * names; nullable fields stay null in the map rather than being dropped.
 */
package com.calbevan.background_service_plugin.data

/**
 * Six values are required; altitude and the three secondary accuracies default to null.
 */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double? = null,
    val accuracy: Double,
    val verticalAccuracy: Double? = null,
    val speed: Double,
    val speedAccuracy: Double? = null,
    val bearing: Double,
    val bearingAccuracy: Double? = null,
    val timestamp: Long
)

fun Location.toMap(): Map<String, Any?> {
    return mapOf(
        "latitude" to latitude,
        "longitude" to longitude,
        "accuracy" to accuracy,
        "altitude" to altitude,
        "verticalAccuracy" to verticalAccuracy,
        "speed" to speed,
        "speedAccuracy" to speedAccuracy,
        "bearing" to bearing,
        "bearingAccuracy" to bearingAccuracy,
        "timestamp" to timestamp
    )
}
