/*
 * Immutable latitude and longitude pair, compared by value.
 */
package com.garlano.coreprovider.location

data class LocationValue(
    val latitude: Double,
    val longitude: Double
)
