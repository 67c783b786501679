/*
 * Runs a traceroute by sending TTL-limited pings to the target for TTLs 1 through 30, collecting
 * each hop's responder address and round-trip times. Each hop is reported through onHop as soon as
 * it is measured. The loop stops after three hops in a row with no reply, or once the engine
 * judges the responder to be the destination. Coroutine cancellation is checked before every hop
 * and every probe.
 */
package sdk.network

import java.net.Inet6Address
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import sdk.data.model.network.TraceRouteResult
import sdk.data.model.test.TracerouteHop
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.ping.PingClient

suspend fun CoroutineScope.traceroute(host: String, resolvedIp: String? = null, forceIpv6: Boolean? = null, shortHostName: String, timeoutMs: Int, engine: TracerouteEngine, queriesPerHop : Int, onHop: ((TracerouteHop) -> Unit)? = null): TraceRouteResult {
    // Only resolve the host when no address was supplied
    val add = resolvedIp == null
    val hostname = if (add) { try { InetAddress.getByName(host) } catch (e: Exception) { null } } else null
    // Falls back to the raw host string when resolution fails or returns nothing.
    val ip = resolvedIp ?: hostname?.hostAddress ?: host

    // An explicit forceIpv6 wins; otherwise the family comes from the resolved address, or from a
    // colon in the supplied IP literal.
    val ipv6 = forceIpv6 ?: if (add) { hostname is Inet6Address } else ip.contains(":")

    val hops = mutableListOf<TracerouteHop>()
    var consecutiveFailures = 0

    // The exclusive range covers TTLs 1 to 30.
    for (ttl in 1..<31) {
        ensureActive()
        val times = mutableListOf<Double>()
        var responder: String? = null

        for (i in 0..<queriesPerHop) {
            ensureActive()

            val result = PingClient.performSinglePing(ip, ttl = ttl, timeoutMs = timeoutMs, ipv6 = ipv6)
            val ipFromPing = result.ipAddress

            if (ipFromPing != null) responder = ipFromPing

            if (result.responseTimeMs >= 0) {
                // Successful hop reply
                times += result.responseTimeMs
            } else if (ipFromPing != null) {
                // Hop exists but no TTL-exceeded (firewall)
                // Measure actual RTT directly
                val direct = PingClient.performSinglePing(ipFromPing, ttl = 32, timeoutMs = timeoutMs, ipv6 = ipv6)
                // A hop that named itself but gave no time is pinged directly with TTL 32, and
                // that result, negative on timeout, becomes the hop time.
                times += direct.responseTimeMs // success or timeout
            } else {
                // No hop IP at all -> unreachable this round
                times += -1.0
            }
        }

        // A hop succeeds if any probe returned a non-negative time, e.g. times [-1.0, 12.5, -1.0]
        // count as success.
        val success = times.any { it >= 0 }
        val hop = TracerouteHop(
            ttl = ttl,
            ipAddress = responder,
            responseTimesMs = times,
            success = success
        )

        hops += hop
        onHop?.invoke(hop)

        // Stop logic
        if (!success) {
            consecutiveFailures++
            if (consecutiveFailures >= 3) break
        } else {
            // Reset so that only an unbroken run of silent hops ends the trace.
            consecutiveFailures = 0
        }

        if (responder != null && engine.isDestinationReached(ip, responder)) {
            hops.map { "${it.ipAddress}->${it.responseTimesMs}" }.toString()
            break
        }
    }

    return TraceRouteResult(host, ip, hops, shortHostName)
}
