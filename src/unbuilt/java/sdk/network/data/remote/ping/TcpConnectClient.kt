/*
 * Measures TCP connect latency to resolved hosts. Each host's first IPv4, IPv6 and OS-default
 * addresses are connected to several times on a thread pool, and per-address timing stats are
 * computed from those attempts. tcpConnectAll wraps plain host names into configs, resolves them
 * through HostLatencyProbe and hands them to tcpConnectAllResolved. That method drops hosts with
 * no usable address, submits one task per address, then collects results in host order under one
 * shared deadline. Every submitted address yields an entry, failed or not.
 */
package sdk.network.data.remote.ping

import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.abs
import sdk.data.model.network.TcpConnectResult
import sdk.network.HostFutures
import sdk.network.HostLatencyProbe
import sdk.network.ResolvedHostResult
import sdk.network.data.remote.model.MultiLatencyHostConfig

class TcpConnectClient {

    /**
     * A family counts only when the config enables it, its DNS lookup succeeded and it returned at
     * least one IP.
     */
    private fun hasAnyTcpTarget(r: ResolvedHostResult): Boolean {
        val h = r.hostConfig; val d = r.dnsResult
        val ipv4 = h.runIPv4 && d.ipv4?.success == true && d.ipv4.ips.isNotEmpty()
        val ipv6 = h.runIPv6 && d.ipv6?.success == true && d.ipv6.ips.isNotEmpty()
        val os   = h.runOsDefault && d.osDefault?.dnsResult?.success == true &&
                   d.osDefault.dnsResult.ips.isNotEmpty()
        return ipv4 || ipv6 || os
    }

    /**
     * Ping một host N lần qua TCP connect, tính min/max/avg/median/jitter.
     * Dùng timeoutMs cho mỗi lần kết nối.
     */
    internal fun performMultipleTcpPings(
        host: String, ip: String, port: Int,
        count: Int, timeoutMs: Int, hostId: String = ""
    ): TcpConnectResult {
        // Holds whole-millisecond connect durations in attempt order; lastError keeps only the
        // most recent failure message.
        val times     = mutableListOf<Long>()
        var lastError: String? = null
        try {
            // An exception outside the per-attempt catch returns a failed result carrying that
            // message; failures inside the loop do not stop later attempts.
            val addr = InetSocketAddress(ip, port)
            for (i in 0 until count) {
                // A fresh socket per attempt, closed in finally, so each sample times a new
                // handshake.
                val sock = Socket(); val start = System.nanoTime()
                try {
                    sock.connect(addr, timeoutMs)
                    times.add((System.nanoTime() - start) / 1_000_000)
                } catch (e: Exception) { lastError = e.message }
                finally { try { sock.close() } catch (_: Exception) {} }
            }
        } catch (e: Exception) {
            return TcpConnectResult(
                host, ip, port, false, 0, 0, 0, 0, 0, null, e.message, hostId
            )
        }

        // Reached when count is zero or every attempt failed.
        if (times.isEmpty()) return TcpConnectResult(
            host, ip, port, false, 0, 0, 0, 0, 0, null, lastError ?: "All pings failed", hostId
        )

        val sorted = times.sorted()
        // Integer median: sorted 10,12,15,30 gives (12+15)/2 = 13; an odd count takes the middle
        // element.
        val median = if (sorted.size % 2 == 0)
            (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2
        else sorted[sorted.size / 2]

        // Mean absolute difference between consecutive attempts in original order: 10,30,12 gives
        // (20+18)/2 = 19; one sample leaves 0.
        var jitter = 0L
        if (times.size > 1) {
            for (i in 1 until times.size) jitter += abs(times[i] - times[i - 1])
            jitter /= (times.size - 1)
        }

        // The average is truncated toward zero by toLong.
        return TcpConnectResult(
            host, ip, port, true,
            sorted.first(), sorted.last(),
            times.average().toLong(), median, jitter,
            times, null, hostId
        )
    }

    fun tcpConnectAll(
        hosts: List<String>, port: Int = 443, count: Int = 3,
        timeoutPerHostMs: Int = 2000, maxTotalDurationMs: Long = 10000
    ): List<TcpConnectResult> {
        val hostConfigs = hosts.map { host ->
            MultiLatencyHostConfig(null, host, port, true, false)
        }
        // Resolution runs synchronously here, before startTime is taken, so its duration is not
        // charged to maxTotalDurationMs.
        return tcpConnectAllResolved(
            resolvedHostResults = HostLatencyProbe.buildHostLatencies(hostConfigs),
            count = count,
            timeoutPerHostMs = timeoutPerHostMs,
            maxTotalDurationMs = maxTotalDurationMs
        )
    }

    internal fun tcpConnectAllResolved(
        resolvedHostResults: List<ResolvedHostResult>,
        count: Int = 3,
        timeoutPerHostMs: Int = 2000,
        maxTotalDurationMs: Long = 10000
    ): List<TcpConnectResult> {
        val activeResults = resolvedHostResults.filter { hasAnyTcpTarget(it) }
        if (activeResults.isEmpty()) return emptyList()

        // Capped at 32 threads; extra tasks queue, and their waiting time counts against the
        // shared deadline.
        val executor  = Executors.newFixedThreadPool(activeResults.size.coerceAtMost(32))
        val startTime = System.currentTimeMillis()
        val hostFutures = activeResults.map { result ->
            val range = result
            // Only the first IP of each family is tested.
            val ipv4 = if (range.hostConfig.runIPv4 && range.dnsResult.ipv4?.success == true)
                range.dnsResult.ipv4.ips.firstOrNull() else null
            val ipv6 = if (range.hostConfig.runIPv6 && range.dnsResult.ipv6?.success == true)
                range.dnsResult.ipv6.ips.firstOrNull() else null
            val osIp = if (range.hostConfig.runOsDefault && range.dnsResult.osDefault?.dnsResult?.success == true)
                range.dnsResult.osDefault.dnsResult.ips.firstOrNull() else null
            val url = range.hostConfig.url; val p = range.hostConfig.port
            val uid = range.hostConfig.uniqueId ?: ""
            // Each future is paired with its IP so a failed entry can still name the address.
            HostFutures(
                ipv4      = ipv4?.let { ip -> executor.submit<TcpConnectResult> { performMultipleTcpPings(url, ip, p, count, timeoutPerHostMs, uid) } to ip },
                ipv6      = ipv6?.let { ip -> executor.submit<TcpConnectResult> { performMultipleTcpPings(url, ip, p, count, timeoutPerHostMs, uid) } to ip },
                osDefault = osIp?.let { ip -> executor.submit<TcpConnectResult> { performMultipleTcpPings(url, ip, p, count, timeoutPerHostMs, uid) } to ip }
            )
        }

        val results = mutableListOf<TcpConnectResult>()
        try {
            activeResults.forEachIndexed { hostIdx, range ->
                val url = range.hostConfig.url; val p = range.hostConfig.port
                val uid = range.hostConfig.uniqueId ?: ""
                val futures   = hostFutures[hostIdx]
                val allFutures = listOfNotNull(futures.ipv4, futures.ipv6, futures.osDefault)
                // Futures are awaited one by one, host by host, in IPv4, IPv6, OS-default order.
                // Each wait gets only what remains of the shared budget.
                allFutures.forEachIndexed { idx, (future, ip) ->
                    val elapsed = System.currentTimeMillis() - startTime
                    var rem     = maxTotalDurationMs - elapsed
                    // Once the budget is spent, a 1 ms wait still lets already finished futures
                    // return their results instead of timing out.
                    if (rem <= 0) rem = 1L
                    try {
                        results.add(future.get(rem, TimeUnit.MILLISECONDS))
                    } catch (_: TimeoutException) {
                        results.add(TcpConnectResult(url, ip, p, false, 0, 0, 0, 0, 0, null, "Timed out (Global)", uid))
                        future.cancel(true)
                        for (j in (idx + 1) until allFutures.size) {
                            val (f, ci) = allFutures[j]; f.cancel(true)
                            results.add(TcpConnectResult(url, ci, p, false, 0, 0, 0, 0, 0, null, "Global timeout exceeded", uid))
                        }
                        for (j in (hostIdx + 1) until activeResults.size) {
                            val h2 = activeResults[j]
                            val u2 = h2.hostConfig.url; val p2 = h2.hostConfig.port
                            val uid2 = h2.hostConfig.uniqueId ?: ""
                            val remainingF = hostFutures[j]
                            val allF = listOfNotNull(remainingF.ipv4, remainingF.ipv6, remainingF.osDefault)
                            if (allF.isEmpty()) results.add(TcpConnectResult(u2, null, p2, false, 0, 0, 0, 0, 0, null, "Global timeout exceeded", uid2))
                            else for ((f, ci) in allF) { f.cancel(true); results.add(TcpConnectResult(u2, ci, p2, false, 0, 0, 0, 0, 0, null, "Global timeout exceeded", uid2)) }
                        }
                        return results
                    } catch (e: Exception) {
                        // Other failures, such as the task throwing or being cancelled, become a
                        // failed entry for this IP, and collection continues.
                        results.add(TcpConnectResult(url, ip, p, false, 0, 0, 0, 0, 0, null, e.localizedMessage, uid))
                    }
                }
            }
        } finally { executor.shutdownNow() }
        return results
    }
}
