package com.garlano.coreprovider.ads.remoteconfig.internal

/**
 * One entry of the KVP floors configuration's AdTimeouts list (its TimeoutHours and FloorStep).
 */
data class AdTimeout(
    val timeoutHours: Int,
    val floorStep: Int
)
