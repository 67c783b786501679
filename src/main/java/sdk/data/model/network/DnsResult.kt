/*
 * Holds one host lookup's outcome: success, resolved IPs with TTLs, and total and per-phase
 * latencies.
 */
package sdk.data.model.network

/**
 * Omitted timings and httpResponseCode default to -1, and minTtlSeconds defaults to null.
 */
data class DnsResult(
    val success: Boolean,
    val host: String,
    val totalLatencyMs: Long,
    val tcpConnectLatencyMs: Long = -1,
    val tlsHandshakeLatencyMs: Long = -1,
    val serverQueryLatencyMs: Long = -1,
    val responseParseLatencyMs: Long = -1,
    val ips: List<String>,
    val ttlSeconds: List<Long> = emptyList(),
    val minTtlSeconds: Long? = null,
    val httpResponseCode: Int = -1,
    val hostId: String ="",
    val meta1: String? = null,
    val meta2: String? = null
)
