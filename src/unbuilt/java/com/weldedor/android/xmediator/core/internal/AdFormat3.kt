/*
 * Describes every ad format as a closed hierarchy: Native carries a size, Banner a BannerVariant
 * and Fullscreen a FullscreenType, while the companion keeps one shared preset per combination.
 * toString maps each case to a short code through nested when blocks with no else branch, so a new
 * variant needs its own code there.
 */
package com.weldedor.android.xmediator.core.internal

sealed class AdFormat {

    data class Native(val size: com.drabenex.xmediator.core.api.Native.Size) : AdFormat()

    data class Banner(val variant: BannerVariant) : AdFormat()

    data class Fullscreen(val type: FullscreenType) : AdFormat()

    companion object {
        /**
         * Since the subclasses are data classes, a freshly built Native(COMPACT) equals
         * nativeCompact, so these presets can be compared by value rather than by identity.
         */
        val nativeCompact = Native(com.drabenex.xmediator.core.api.Native.Size.COMPACT)
        val nativeStandard = Native(com.drabenex.xmediator.core.api.Native.Size.STANDARD)
        val bannerMrec = Banner(BannerVariant.Mrec)
        val bannerPhone = Banner(BannerVariant.Phone)
        val bannerTablet = Banner(BannerVariant.Tablet)
        /**
         * The shared adaptive preset has no width cap; a capped banner needs its own Adaptive
         * instance.
         */
        val bannerAdaptive = Banner(BannerVariant.Adaptive(maxWidth = null))
        val interstitial = Fullscreen(FullscreenType.Interstitial)
        val rewarded = Fullscreen(FullscreenType.Rewarded)
        val appOpen = Fullscreen(FullscreenType.AppOpen)
    }

    sealed class FullscreenType {
        data object Interstitial : FullscreenType()
        data object Rewarded : FullscreenType()
        data object AppOpen : FullscreenType()
    }

    sealed class BannerVariant {
        data object Mrec : BannerVariant()
        data object Phone : BannerVariant()
        data object Tablet : BannerVariant()
        data class Adaptive(val maxWidth: Int?) : BannerVariant()
    }

    // Final so the data subclasses keep this short code instead of generating their own
    final override fun toString() = when (this) {
        is Native -> when (size) {
            com.drabenex.xmediator.core.api.Native.Size.COMPACT -> "nat_c"
            com.drabenex.xmediator.core.api.Native.Size.STANDARD -> "nat_s"
        }
        is Banner -> when (variant) {
            // Every Adaptive prints as ban-adaptive whatever its maxWidth, so Adaptive(320) and
            // bannerAdaptive share a code while equality still tells them apart.
            BannerVariant.Mrec -> "ban-mrec"
            BannerVariant.Phone -> "ban-phone"
            BannerVariant.Tablet -> "ban-tablet"
            is BannerVariant.Adaptive -> "ban-adaptive"
        }
        is Fullscreen -> when (type) {
            FullscreenType.Interstitial -> "itt"
            FullscreenType.Rewarded -> "rew"
            FullscreenType.AppOpen -> "apo"
        }
    }
}
