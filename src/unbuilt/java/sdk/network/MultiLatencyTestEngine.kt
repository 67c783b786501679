/*
 * Measures latency for hosts already resolved by DNS through TCP connects, pings and traceroutes,
 * each limited to hosts whose config enables it, and also gathers the DNS results into a flat
 * list. For pings and traceroutes, a host can yield up to three targets: the first IPv4 address,
 * the first IPv6 address and the first address from the OS default resolver. Each target is gated
 * by its config switch and a successful lookup. The steps run one after another on the Default
 * dispatcher.
 */
package sdk.network

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.network.DnsResult
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.network.TracerouteResult
import sdk.network.data.remote.ping.PingClient
import sdk.network.data.remote.ping.PingResult
import sdk.network.data.remote.ping.TcpConnectClient

class MultiLatencyTestEngine {
    private val tcpConnectClient = TcpConnectClient()
    private val tracerouteEngine = TracerouteEngine()

    suspend fun runTests(resolvedHosts: List<ResolvedHostResult>, manager: CollectionManager) =
        withContext(Dispatchers.Default) {
            // The steps run in sequence, so traceroutes start only after every ping has finished.
            val connResultsRaw = runTcpConnects(resolvedHosts)
            val pingResultsRaw = runPings(resolvedHosts)
            val tracerouteResultsRaw = runTraceroutes(resolvedHosts)
            val dnsResultsRaw = collectDnsResults(resolvedHosts)
        }

    /**
     * The per-host work is left to TcpConnectClient, which receives only hosts with runTcpConnect
     * set.
     */
    private fun runTcpConnects(resolvedHosts: List<ResolvedHostResult>) =
        tcpConnectClient.tcpConnectAllResolved(
            resolvedHosts.filter { it.hostConfig.runTcpConnect }
        )

    private fun runPings(resolvedHosts: List<ResolvedHostResult>): List<PingResult?> {
        val pingResultsRaw = ArrayList<PingResult?>()

        resolvedHosts
            .filter { it.hostConfig.runPing }
            .forEach { res ->
                val targetUrl = res.hostConfig.url
                val uid = res.hostConfig.uniqueId ?: ""
                val ipV4 = res.dnsResult.iPv4Dns?.ips?.firstOrNull()
                val ipV6 = res.dnsResult.iPv6Dns?.ips?.firstOrNull()
                val osDefaultDns = res.dnsResult.osDefaultDns

                val pings = mutableListOf<PingResult?>()

                // Example: with runIPv4 and runIPv6 set but a failed IPv6 lookup, only the
                // three-packet IPv4 ping is added for this host.
                if (res.hostConfig.runIPv4 && res.dnsResult.iPv4Dns?.success == true && ipV4 != null) {
                    pings += PingClient.performSinglePing(ipV4, targetUrl, uid, count = 3, isIpv6 = false)
                }

                if (res.hostConfig.runIPv6 && res.dnsResult.iPv6Dns?.success == true && ipV6 != null) {
                    pings += PingClient.performSinglePing(ipV6, targetUrl, uid, count = 3, isIpv6 = true)
                }

                // The OS default resolver's first address may be IPv4 or IPv6, and its isIpv6 flag
                // picks the ping mode. It can repeat an address already pinged above.
                if (res.hostConfig.runOsDefault && osDefaultDns?.dnsResult?.success == true) {
                    val targetIp = osDefaultDns.dnsResult.ips.firstOrNull()
                    if (targetIp != null) {
                        val isIpv6 = osDefaultDns.isIpv6
                        pings += PingClient.performSinglePing(targetIp, targetUrl, uid, count = 3, isIpv6 = isIpv6)
                    }
                }
                // Each host's results are appended together, so the output follows host order,
                // then IPv4, IPv6 and OS default.
                pingResultsRaw.addAll(pings)
            }
        return pingResultsRaw
    }

    private suspend fun runTraceroutes(resolvedHosts: List<ResolvedHostResult>): List<TracerouteResult> {
        val tracerouteResultsRaw = ArrayList<TracerouteResult>()

        resolvedHosts
            .filter { it.hostConfig.runTraceroute }
            .forEach { res ->
                try {
                    val targetUrl = res.hostConfig.url
                    val uid = res.hostConfig.uniqueId ?: ""
                    val ipV4 = res.dnsResult.iPv4Dns?.ips?.firstOrNull()
                    val ipV6 = res.dnsResult.iPv6Dns?.ips?.firstOrNull()
                    val osDefaultDns = res.dnsResult.osDefaultDns

                    if (res.hostConfig.runIPv4 && res.dnsResult.iPv4Dns?.success == true && ipV4 != null) {
                        tracerouteResultsRaw += tracerouteEngine.executeTraceroute(targetUrl, ip = ipV4, isIpv6 = false, uniqueId = uid)
                    }
                    if (res.hostConfig.runIPv6 && res.dnsResult.iPv6Dns?.success == true && ipV6 != null) {
                        tracerouteResultsRaw += tracerouteEngine.executeTraceroute(targetUrl, ip = ipV6, isIpv6 = true, uniqueId = uid)
                    }
                    if (res.hostConfig.runOsDefault && osDefaultDns?.dnsResult?.success == true) {
                        val targetIp = osDefaultDns.dnsResult.ips.firstOrNull()
                        if (targetIp != null) {
                            tracerouteResultsRaw += tracerouteEngine.executeTraceroute(targetUrl, ip = targetIp, isIpv6 = osDefaultDns.isIpv6, uniqueId = uid)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(tag, "Traceroute failed for ${res.hostConfig.url}: ${e.message}", e)
                }
            }
        return tracerouteResultsRaw
    }

    /**
     * Every host contributes exactly three entries, with null where a lookup is absent, regardless
     * of any run flags. The list is therefore three times the size of resolvedHosts.
     */
    private fun collectDnsResults(resolvedHosts: List<ResolvedHostResult>): List<DnsResult?> =
        resolvedHosts.flatMap { res ->
            listOf(
                res.dnsResult.iPv4Dns,
                res.dnsResult.iPv6Dns,
                res.dnsResult.osDefaultDns?.dnsResult
            )
        }

    /**
     * The tag is used only inside methods, and it is set during construction, before any method
     * can run.
     */
    private val tag = "MultiLatencyTestEngine"
}
