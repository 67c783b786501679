package com.garlano.coreprovider.ads.domain

import java.time.Duration
import java.time.Instant

/**
 * Model class to save the information related to a load request
 * Each time an ad is requested this class is created containing the details about that request.
 */
data class AdRequestLoadMetadata(
    // Some basic information about the request
    val requestUuid: String,
    val initialized: Boolean,
    val success: Boolean,
    val errorCause: AdFailureReason?,
    val shouldRetryRequest: Boolean,

    // Time information
    val requestStarted: Instant,
    val requestDuration: Duration,

    // Mediation information
    val requestedNetwork: AdNetwork,
    val fillNetworkAdapter: String,
    val admobKvpFloorParameters: Pair<String, String?>?,

    val paidAdValue: AdValue?
) {
    /**
     * The floor value is returned only when the pair's key starts with "floor", ignoring case. For
     * example, ("FloorPrice", "0.5") gives "0.5", while any other key or a null pair gives null.
     */
    val admobKvpFloorValue: String?
        get() = if(admobKvpFloorParameters?.first?.startsWith("floor", ignoreCase = true) == true) {
            admobKvpFloorParameters.second
        } else null
}
