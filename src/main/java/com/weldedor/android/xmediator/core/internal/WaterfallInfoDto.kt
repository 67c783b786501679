/*
 * Holds an optional cache reason that Gson maps to the JSON key "cr".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class WaterfallInfoDto(
    @SerializedName("cr")
    private val cacheReason: String? = null
)
