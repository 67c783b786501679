/*
 * Gson batch response carrying an optional user context, which is null when absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class BatchResponseDto(
    @SerializedName("context")
    val userContext: UserContextDto? = null,
)
