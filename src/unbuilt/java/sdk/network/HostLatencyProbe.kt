/*
 * Resolves a list of host configs into per-host results, each holding optional IPv4 and IPv6
 * DNS-over-HTTPS answers and an optional lookup through the system resolver. Hosts are processed
 * one after another on the calling thread, and each config's flags decide which of the three
 * results are filled and which stay null. Host strings that already look like an IPv4 literal or
 * contain a colon skip any lookup and come back as successful zero-latency results listing
 * themselves. buildHostConfigs turns plain host names into IPv4-only configs on port 443 and feeds
 * them through the same path.
 */
package sdk.network

import java.net.Inet6Address
import java.net.InetAddress
import sdk.data.model.network.DnsResult
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.doh.IpVersion
import sdk.network.data.remote.model.MultiLatencyHostConfig
import sdk.network.data.remote.network.HiveApiClient

abstract class HostLatencyProbe {

    companion object {

        /**
         * Returns one ResolvedHostResult per input config, in input order, so an empty list yields
         * an empty list. The DNS client is read from HiveApiClient for every host.
         */
        @JvmStatic
        fun buildHostLatencies(hostList: List<MultiLatencyHostConfig>): ArrayList<ResolvedHostResult> {
            val mutableList = ArrayList<ResolvedHostResult>(hostList.size)
            for (multiLatencyHostConfig in hostList) {
                val configId = multiLatencyHostConfig.uniqueId
                // A null uniqueId becomes an empty string for the two DNS-over-HTTPS results and
                // the system-resolver result alike.
                val compositeId = configId ?: ""
                val ipv4Result = resolveIfEnabled(
                    HiveApiClient.dnsClient,
                    multiLatencyHostConfig.runIPv4,
                    multiLatencyHostConfig.url,
                    IpVersion.V4,
                    compositeId
                )
                val ipv6Result = resolveIfEnabled(
                    HiveApiClient.dnsClient,
                    multiLatencyHostConfig.runIPv6,
                    multiLatencyHostConfig.url,
                    IpVersion.V6,
                    compositeId
                )
                val osDefaultResult = if (multiLatencyHostConfig.runOsDefault) {
                    if (Regex("^(\\d{1,3}\\.){3}\\d{1,3}\$").matches(multiLatencyHostConfig.url) ||
                        multiLatencyHostConfig.url.contains(":")
                    ) {
                        val isIpv6 = multiLatencyHostConfig.url.contains(":")
                        OsDefaultDnsResult(
                            DnsResult(
                                success = true,
                                host = multiLatencyHostConfig.url,
                                totalLatencyMs = 0L,
                                ips = listOf(multiLatencyHostConfig.url),
                                uniqueId = multiLatencyHostConfig.uniqueId ?: ""
                            ),
                            isIpv6
                        )
                    } else {
                        // Only this branch measures wall-clock time, taken around the blocking
                        // InetAddress.getByName call on the platform resolver.
                        val startTime = System.currentTimeMillis()
                        try {
                            val inetAddress = InetAddress.getByName(multiLatencyHostConfig.url)
                            val elapsed = System.currentTimeMillis() - startTime
                            val ip = inetAddress.hostAddress ?: multiLatencyHostConfig.url
                            // The IPv6 flag comes from the single address that getByName returned.
                            val isIpv6 = inetAddress is Inet6Address
                            OsDefaultDnsResult(
                                DnsResult(
                                    success = true,
                                    host = multiLatencyHostConfig.url,
                                    totalLatencyMs = elapsed,
                                    ips = listOf(ip),
                                    uniqueId = multiLatencyHostConfig.uniqueId ?: ""
                                ),
                                isIpv6
                            )
                        } catch (e: Exception) {
                            // A failed lookup keeps the time spent before the exception and always
                            // reports the IPv6 flag as false.
                            val elapsed = System.currentTimeMillis() - startTime
                            OsDefaultDnsResult(
                                DnsResult(
                                    success = false,
                                    host = multiLatencyHostConfig.url,
                                    totalLatencyMs = elapsed,
                                    ips = emptyList(),
                                    uniqueId = multiLatencyHostConfig.uniqueId ?: ""
                                ),
                                false
                            )
                        }
                    }
                } else {
                    null
                }
                mutableList.add(
                    ResolvedHostResult(
                        multiLatencyHostConfig,
                        PairDnsResult(ipv4Result, ipv6Result, osDefaultResult)
                    )
                )
            }
            return mutableList
        }

        /**
         * Wraps each host name in a config with port 443, IPv4 lookup on and IPv6 off, then
         * delegates to buildHostLatencies; the system-resolver flag is left at the config's own
         * default.
         */
        @JvmStatic
        fun buildHostConfigs(hosts: List<String>): ArrayList<ResolvedHostResult> {
            val configs = hosts.map { host ->
                MultiLatencyHostConfig(
                    url = host,
                    port = 443,
                    runIPv4 = true,
                    runIPv6 = false
                )
            }
            return buildHostLatencies(configs)
        }

        @JvmStatic
        fun resolveIfEnabled(
            dnsClient: DnsOverHttpClient,
            enabled: Boolean,
            host: String,
            ipVersion: IpVersion,
            uniqueId: String?
        ): DnsResult? {
            // Returning null for a disabled family lets callers tell a skipped lookup from a
            // failed one.
            if (!enabled) return null
            if (Regex("^(\\d{1,3}\\.){3}\\d{1,3}\$").matches(host) || host.contains(":")) {
                return DnsResult(
                    success = true,
                    host = host,
                    totalLatencyMs = 0L,
                    ips = listOf(host),
                    uniqueId = uniqueId
                )
            }
            return try {
                val result = dnsClient.resolve(host, ipVersion)
                // A reported success with no addresses is downgraded to a failure; a real success
                // is kept but tagged with the caller's uniqueId.
                if (result.success && result.ips.isNotEmpty()) {
                    result.copy(uniqueId = uniqueId)
                } else {
                    // The failure keeps the client's latency and HTTP response code, so callers
                    // can see how the query failed.
                    DnsResult(
                        success = false,
                        host = host,
                        totalLatencyMs = result.totalLatencyMs,
                        ips = emptyList(),
                        uniqueId = uniqueId,
                        httpResponseCode = result.httpResponseCode
                    )
                }
            } catch (e: Exception) {
                // A thrown exception is marked with latency -1, which separates it from a
                // completed but unsuccessful query.
                DnsResult(
                    success = false,
                    host = host,
                    totalLatencyMs = -1L,
                    ips = emptyList(),
                    uniqueId = uniqueId
                )
            }
        }
    }
}
