/*
 * Wraps a BannerAdLoader so it can be passed as one value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class BannerParams(
    val banner: BannerAdLoader
)
