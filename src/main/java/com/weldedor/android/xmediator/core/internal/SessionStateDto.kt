/*
 * Gson form of the session state: visibility, ready partners, memory use, free-memory percentage,
 * memory threshold and last exit reason. Every field except visibility may be null, and Gson
 * leaves null fields out by default.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SessionStateDto(
    @SerializedName("visibility") private val visibility: String,
    @SerializedName("ready_partners") private val readyPartners: List<String>?,
    @SerializedName("memory_app_usage") private val memoryAppUsage: Int?,
    @SerializedName("memory_app_free_percentage") private val memoryAppFreePercentage: Int?,
    @SerializedName("memory_app_threshold") private val memoryAppThreshold: Int?,
    @SerializedName("last_exit_reason") private val lastExitReason: String?,
)
