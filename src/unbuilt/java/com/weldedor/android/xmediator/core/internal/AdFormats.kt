/*
 * Maps an ad placement to a readable format label and to the ad type used in waterfall requests.
 * Both functions use `when` as an expression without an `else` branch, so each placement subtype,
 * banner variant, fullscreen type and native size must be handled for the code to compile.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal fun describe(adFormat: AdPlacement): String =
    when (adFormat) {
        is AdPlacement.Banner2 -> when (adFormat.variant) {
            AdPlacement.BannerVariant.Mrec -> "Banner MREC"
            AdPlacement.BannerVariant.Phone -> "Banner Phone"
            AdPlacement.BannerVariant.Tablet -> "Banner Tablet"
            is AdPlacement.BannerVariant.Adaptive -> "Banner Adaptive"
        }

        is AdPlacement.Fullscreen -> when (adFormat.type) {
            AdPlacement.FullscreenType.Interstitial2 -> "Interstitial"
            AdPlacement.FullscreenType.Rewarded2 -> "Rewarded"
            AdPlacement.FullscreenType.AppOpen -> "App Open"
        }

        is AdPlacement.Native2 -> when (adFormat.size) {
            Native.Size.COMPACT -> "Native Compact"
            Native.Size.STANDARD -> "Native Standard"
        }
    }

/**
 * Every banner variant maps to BANNER and both native sizes map to NATIVE. Only fullscreen
 * placements are split further: for example, a Fullscreen placement with AppOpen gives APP_OPEN,
 * while describe gives "App Open".
 */
internal fun toAdType(adFormat: AdPlacement): AdType =
    when (adFormat) {
        is AdPlacement.Banner2 -> AdType.BANNER
        is AdPlacement.Fullscreen ->
            when (adFormat.type) {
                AdPlacement.FullscreenType.Interstitial2 -> AdType.INTERSTITIAL
                AdPlacement.FullscreenType.Rewarded2 -> AdType.REWARDED
                AdPlacement.FullscreenType.AppOpen -> AdType.APP_OPEN
            }

        is AdPlacement.Native2 -> AdType.NATIVE
    }
