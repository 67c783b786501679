/*
 * Mirrors Banner.Size: from copies the adaptive dimensions into a new Adaptive and maps each of
 * the three fixed sizes to its singleton.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

@Deprecated("BannerSize is deprecated")
sealed class BannerSize(
    val width: Int,
    val height: Int,
    val maxWidth: Int? = null
) {
    companion object {
        fun from(bannerSize: Banner.Size): BannerSize =
            when (bannerSize) {
                is Banner.Size.Adaptive -> Adaptive(
                    width = bannerSize.width,
                    height = bannerSize.height,
                    maxWidth = bannerSize.maxWidth
                )
                Banner.Size.Phone -> Phone
                Banner.Size.Tablet -> Tablet
                Banner.Size.Mrec -> Mrec
            }
    }

    /**
     * Fixed sizes leave maxWidth null; for example, Phone is 320 wide and 50 high.
     */
    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)
    class Adaptive(width: Int, height: Int, maxWidth: Int?) : BannerSize(width, height, maxWidth)
}
