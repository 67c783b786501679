/*
 * Gson-mapped pair of long values read from the JSON fields "timeout" and "threshold".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class ConfidenceDTO(
    @SerializedName("timeout")
    val timeout: Long,
    @SerializedName("threshold")
    val threshold: Long,
)
