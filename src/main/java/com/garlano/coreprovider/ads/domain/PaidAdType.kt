package com.garlano.coreprovider.ads.domain

/**
 * Format of the ad a paid event came from.
 */
enum class PaidAdType {
    BANNER,
    INTERSTITIAL,
    APP_OPEN,
    NATIVE
}

/** Paid events carry the domain [AdValue2]. */
typealias PaidAdValue = AdValue2
