/*
 * Resolves one hostname to the first IPv4 address found by HostLatencyProbe. It returns null when
 * nothing resolves or any step throws.
 */
package sdk.network

private class HostResolveLambda2(
    private val hostname: String
) {
    operator fun invoke(): String? = try {
        HostLatencyProbe.buildHostConfigs(listOf(hostname))
            .firstOrNull()
            ?.dnsResult
            ?.IPv4Dns
            ?.ips
            ?.firstOrNull()
    } catch (_: Exception) {
        null
    }
}
