/*
 * Gson DTO holding the optional user context under JSON key "context".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class ErrorReportResponseDto(
    @SerializedName("context") val userContext: UserContext? = null,
)
