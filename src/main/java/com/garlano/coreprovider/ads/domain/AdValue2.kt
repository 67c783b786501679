package com.garlano.coreprovider.ads.domain

/**
 * Revenue of one paid event; [valueMicros] is in millionths of the currency unit.
 */
data class AdValue2(
    val valueMicros: Long,
    val currencyCode: String,
    val adValuePrecision: AdValuePrecision,
    val adNetwork: AdNetwork2
) {
    enum class AdValuePrecision {
        UNKNOWN,
        ESTIMATED,
        PUBLISHER_PROVIDED,
        PRECISE
    }
}

/** Older name of [AdValue2]. */
typealias AdValue = AdValue2
