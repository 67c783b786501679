package sdk.network

/**
 * One SNTP answer from [NtpClient.queryNtp]: clock offset and round-trip delay in ms, the corrected
 * time when the answer came, and the server asked.
 */
data class SntpResult(
    val offset: Long,
    val delay: Long,
    val now: Long,
    val server: String
)
