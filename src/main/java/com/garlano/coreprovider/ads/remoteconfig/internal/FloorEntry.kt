package com.garlano.coreprovider.ads.remoteconfig.internal

/**
 * A single floor/ad unit entry from the remote config.
 */
data class FloorEntry(
    val value: String?,
    val defaultValue: Boolean,
    val floorECPM: Double?,
    val countries: Set<String>,
    val admobAdUnitId: String?,
) {
    /**
     * False when Floor was absent or non-numeric in the JSON.
     */
    val hasFloor: Boolean get() = floorECPM != null
}
