/*
 * Pairs an execution interval in minutes, default 60, with latency blocks.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep

@Keep
data class MultiLatencyTestConfig(
    val executionIntervalMinutes: Int = 60,
    val blocks: List<MultiLatencyBlockConfig> = emptyList(),
)
