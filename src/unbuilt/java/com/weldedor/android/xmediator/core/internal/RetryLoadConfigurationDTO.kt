package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Represents the retry configuration for load operations.
 *
 * @property initialDelay The initial delay.
 * @property multiplier The multiplier applied to the delay.
 * @property maxDelay The maximum delay.
 */
@ConsistentCopyVisibility
internal data class RetryLoadConfigurationDTO(
    @SerializedName("initial_delay") private var initialDelay: Int,
    @SerializedName("multiplier") private var multiplier: Float,
    @SerializedName("max_delay") private var maxDelay: Int,
) {
    /**
     * Copies the delay, multiplier and max delay unchecked, so zero or negative values from the
     * payload reach RetryConfig unchanged.
     */
    fun toRetryConfig(): RetryStrategy.RetryConfig {
        return RetryStrategy.RetryConfig(
            initialDelay = initialDelay,
            multiplier = multiplier,
            maxDelay = maxDelay
        )
    }
}
