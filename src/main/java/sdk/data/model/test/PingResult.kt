package sdk.data.model.test

/**
 * Ping 检测结果
 */
data class PingResult(
    val ipAddress: String?,
    val responseTimeMs: Double, // ms
    val host: String? = null,
    val success: Boolean = responseTimeMs >= 0,
    val hostId: String,
    val meta1: String? = null,
    val meta2: String? = null
)
