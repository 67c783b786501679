/*
 * Pairs a latency host configuration with its DNS lookup result.
 */
package sdk.network

import sdk.network.data.remote.model.MultiLatencyHostConfig

internal data class ResolvedHostResult(
    val hostConfig: MultiLatencyHostConfig,
    val dnsResult: PairDnsResult
)
