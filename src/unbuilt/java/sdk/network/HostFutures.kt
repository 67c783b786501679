package sdk.network

/**
 * Container for various host futures
 */
internal data class HostFutures(
    val ipv4: kotlin.q?,
    val ipv6: kotlin.q?,
    val osDefault: kotlin.q?
)
