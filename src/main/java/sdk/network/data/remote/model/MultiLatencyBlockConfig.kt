/*
 * Groups latency host settings under an optional id; empty by default.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep

@Keep
data class MultiLatencyBlockConfig(
    val uniqueId: String? = null,
    val hosts: List<MultiLatencyHostConfig> = emptyList(),
)
