/*
 * Records a TCP connect test to one host: target, success, latency statistics, raw samples and
 * error.
 */
package sdk.data.model.network

/**
 * Omitted statistics default to -1, and omitted latencies to an empty list.
 */
data class TcpConnectResult(
    val host: String,
    val ipAddress: String?,
    val port: Int?,
    val success: Boolean,
    val minMs: Long = -1,
    val maxMs: Long = -1,
    val avgMs: Long = -1,
    val medianMs: Long = -1,
    val jitterMs: Long = -1,
    val latencies: List<Long> = emptyList(),
    val error: String? = null,
    val hostId: String? = null,
    val meta1: String? = null,
    val meta2: String? = null
)
