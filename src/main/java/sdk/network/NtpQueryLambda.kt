/*
 * Tries each hostname in order, resolves all of its addresses and queries NTP on each one until
 * one answers. CancellationException is rethrown so coroutine cancellation still propagates
 * through the catch-all handlers.
 */
package sdk.network

import java.net.InetAddress

/** NTP run block. */
private class NtpQueryLambda(
    private val hostnames: List<String>
) {
    suspend fun invoke(): SntpResult {
        for (hostname in hostnames) {
            val addresses = try {
                InetAddress.getAllByName(hostname)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (_: Exception) {
                continue
            }

            for (addr in addresses) {
                try {
                    return NtpClient.queryNtp(addr, hostname)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (_: Exception) {
                }
            }
        }
        // Reached only when every lookup and query failed, or when the hostname list is empty.
        throw RuntimeException("NTP failed: all servers/addresses tried, no success")
    }
}
