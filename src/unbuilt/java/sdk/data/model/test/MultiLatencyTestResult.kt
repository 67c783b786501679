/*
 * Groups DNS, TCP connect, traceroute and ping results with the OS DNS servers and exit IPs.
 */
package sdk.data.model.test

import sdk.data.model.network.DnsResult
import sdk.data.model.network.TcpConnectResult
import sdk.data.model.network.TraceRouteResult

/**
 * Traceroute and ping lists may be null; the two string lists default to empty.
 */
data class MultiLatencyTestResult(
    val dnsResults: List<DnsResult>,
    val latencyResults: List<TcpConnectResult>,
    // Traceroute 结果（可能为空）
    val tracerouteResults: List<TraceRouteResult>?,
    val pingResults: List<PingResult>?, // Ping 结果
    val osDefaultDnsServers: List<String> = emptyList(), // OS 默认DNS列表
    val natIp: List<String> = emptyList() // 出口IP列表
)
