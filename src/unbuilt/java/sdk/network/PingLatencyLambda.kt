package sdk.network

import sdk.network.data.remote.ping.TcpConnectClient

/** Sends a single TCP connect ping on port 443 and returns the measured latency, or null on failure. */
internal class PingLatencyLambda(private val host: String?, private val ip: String) {
    suspend operator fun invoke(): Long? {
        return try {
            // A null host skips the ping entirely. One attempt on port 443 is made, and an empty
            // latency list or any exception yields null.
            if (host != null) {
                TcpConnectClient().performMultipleTcpPings(ip, host, 443, 1, 1000).latencies.firstOrNull()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
