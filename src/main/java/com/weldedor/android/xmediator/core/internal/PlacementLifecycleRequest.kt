package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Identifies a placement lifecycle event.
 */
internal class PlacementLifecycleRequest(
    @SerializedName("type") private val type: String,
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("placement_id") private val placementId: String
)
