/*
 * Runs a traceroute on Dispatchers.IO and returns its result, or null. The TracerouteCoroutine
 * instance is the block that withContext runs. It receives every parameter plus this engine as
 * tracerouteSetup. isDestinationReached checks whether a hop's address matches the target.
 */
package sdk.network.data.remote.network

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.network.TraceRouteResult
import sdk.network.TracerouteCoroutine

class TracerouteEngine {

    companion object {
        private const val TAG = "TracerouteEngine"
        private const val MAX_HOPS = 30
        private const val PROBES_PER_HOP = 2
        private const val DEFAULT_TIMEOUT_SECONDS = 1
    }
    /**
     * By default each hop gets 2 probes and a 1-second timeout. An empty hostId is passed on
     * unchanged.
     */
    suspend fun executeTraceroute(
        host: String,
        timeoutSeconds: Int = DEFAULT_TIMEOUT_SECONDS,
        probes: Int = PROBES_PER_HOP,
        onHopCallback: ((sdk.data.model.network.Hop) -> Unit)? = null,
        resolvedIp: String? = null,
        forceIpv6: Boolean? = null,
        hostId: String = ""
    ): TraceRouteResult? = withContext(
        Dispatchers.IO,
        TracerouteCoroutine(
            targetIp = resolvedIp,
            forceIpv6 = forceIpv6,
            host = host,
            probes = probes,
            onHopCallback = onHopCallback,
            tracerouteSetup = this@TracerouteEngine,
            hostId = hostId,
            timeoutSeconds = timeoutSeconds
        )
    )

    /**
     * Addresses are compared after parsing, so "::1" and "0:0:0:0:0:0:0:1" count as the same
     * address. A hostname target may trigger a DNS lookup.
     */
    internal fun isDestinationReached(target: String, currentIp: String): Boolean {
        return try {
            val targetAddr = InetAddress.getByName(target)
            val currentAddr = InetAddress.getByName(currentIp)
            targetAddr == currentAddr
        } catch (e: Exception) {
            e.message
            // Fall back to a plain textual comparison when resolution fails
            target.equals(currentIp, ignoreCase = true)
        }
    }

}
