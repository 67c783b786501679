package sdk.network

import java.net.InetAddress

/** DNS resolution; yields an empty string on failure. */
private class HostResolveLambda(private val hostname: String) {
    /**
     * Any failure, including cancellation, becomes an empty string rather than an exception.
     */
    suspend fun invoke(): String {
        return try {
            InetAddress.getByName(hostname).hostAddress ?: ""
        } catch (_: Throwable) {
            ""
        }
    }
}
