package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Holds a sequence configuration.
 */
internal class SequenceConfig(
    @SerializedName("sequence") private val networkOrder: List<String>,
    @SerializedName("min_value_ratio") private val minimumFloorPrice: Float,
    @SerializedName("idx") private val segment: Int
)
