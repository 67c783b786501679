/*
 * Wraps an InterstitialAdLoader so it can be passed as one value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class InterstitialParams(
    val interstitial: InterstitialAdLoader
)
