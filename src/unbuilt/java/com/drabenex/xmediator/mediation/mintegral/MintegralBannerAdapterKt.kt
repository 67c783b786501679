/*
 * Converts the mediation BannerSize into the Mintegral SDK's BannerSize, always passing 0 for both
 * width and height.
 */
@file:JvmName("MintegralBannerAdapterKt")

package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.mbridge.msdk.out.BannerSize as MBannerSize

internal fun BannerSize.toMintegralBannerSize(): MBannerSize? {
    return mapToMintegralSize(this)
}

// Mintegral banner types: 2 for medium rectangle, 3 for the standard banner
internal fun mapToMintegralSize(bannerSize: BannerSize): MBannerSize? = when (bannerSize) {
    BannerSize.Phone -> MBannerSize(3, 0, 0)
    BannerSize.Tablet -> MBannerSize(3, 0, 0)
    // Only Mrec gets type 2; Phone, Tablet and any other size get type 3.
    BannerSize.Mrec -> MBannerSize(2, 0, 0)
    else -> MBannerSize(3, 0, 0)
}
