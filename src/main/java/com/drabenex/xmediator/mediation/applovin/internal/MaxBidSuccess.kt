/*
 * Holds an eCPM value, a network name and an optional creative id together.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class MaxBidSuccess(
    val ecpm: Float,
    val networkName: String,
    val creativeId: String?
)
