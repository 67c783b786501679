/*
 * Gson-mapped retry settings; toRetryConfig copies the initial delay, limit and base unchanged
 * into a BackoffPolicy.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class RetryDTO(
    @SerializedName("initial_delay_millis")
    private var initialDelayMillis: Long,
    @SerializedName("limit")
    private var limit: Int,
    @SerializedName("base")
    private var base: Int,
) {
    fun toRetryConfig() = BackoffPolicy(
        initialDelayMillis = initialDelayMillis,
        limit = limit,
        base = base,
    )
}
