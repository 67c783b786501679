package com.weldedor.android.xmediator.core.internal

/**
 * Key made of a placement and its ad type.
 *
 * @property placementId The placement identifier
 * @property adType The type of ad
 */
internal data class PlacementCacheKey(
    val placementId: String,
    val adType: String,
)
