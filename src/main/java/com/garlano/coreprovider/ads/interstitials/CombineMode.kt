package com.garlano.coreprovider.ads.interstitials

/**
 * How the click count and the time between interstitials combine: either one suffices (OR) or
 * both are needed (AND).
 */
enum class CombineMode {
    AND,
    OR
}

/** The remote-config reading of the same rule. */
enum class InterstitialsCombinationRule {
    AND,
    OR
}
