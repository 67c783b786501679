package io.ipinfo.device.traceroute

import android.content.Context
import android.net.Network
import io.ipinfo.device.models.DeviceProbe
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.NetworkType2
import io.ipinfo.device.network.BoundNetworkClient
import io.ipinfo.device.network.IpInfoApi
import io.ipinfo.device.utils.DeviceUtils
import io.ipinfo.device.utils.Endpoints
import io.ipinfo.device.utils.QueryBuilder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Traceroute with inline per-hop enrichment.
 *
 * Phase 1: raw probes are emitted as they arrive
 * Phase 2: after each probe, if we got an address, fetch (or reuse)
 *          the IPInfo lookup for this hop and emit the probe again
 *          enriched with ipInfo
 */
class Traceroute(
    val traceID: UUID,
    private val destination: String,
    private val yields: Flow<ProbeEvent.Yield>,
    private val deviceID: String,
    private val deviceInfo: NetworkType2?,
    private val resolveIPInfo: suspend (address: String, query: String?) -> IPInfo?,
) {
    /**
     * The probe stream. Raw probes arrive immediately; enriched probes
     * follow with a short lag as IPInfo lookups resolve.
     */
    val results: Flow<Probe> = channelFlow {
        // One lookup per hop address, shared by every probe that reaches it. The map is touched
        // from concurrent launches, so it is read and written only under cacheMutex.
        val seenAddresses = mutableMapOf<String, Deferred<IPInfo?>>()
        val cacheMutex = Mutex()

        yields.collect { yieldEvent ->
            val probe = createRequest(yieldEvent, traceID, destination)

            // Emit raw probe immediately
            send(probe)

            // Timeouts and other non-response results are emitted raw only and never enriched, as
            // are responses without an address.
            val response = probe.result as? ProbeResult.Response ?: return@collect
            val address = response.address ?: return@collect

            // Enrich in the background so that probe collection is not held up
            launch {
                // Reuse an in-flight or cached lookup for this hop
                val deferred = cacheMutex.withLock {
                    seenAddresses.getOrPut(address) {
                        val fields = ProbeMapper.buildProbeFields(probe, deviceInfo)
                        val query = fields?.let { QueryBuilder.buildQueryString(it, deviceID) }

                        // The lookup runs in the flow's scope, not in this launch, so it is not
                        // tied to the probe that started it. Later probes for the same address
                        // await the same Deferred.
                        this@channelFlow.async { resolveHop(address, query) }
                    }
                }

                val ipInfo = deferred.await()
                if (ipInfo != null) {
                    // Emit an enriched copy of the same probe
                    send(probe.copy(ipInfo = ipInfo))
                    return@launch
                }

                // Drop the failed lookup so a later probe can retry it
                cacheMutex.withLock {
                    // Identity check: a retry that another probe has already stored for this
                    // address must not be removed.
                    if (seenAddresses[address] === deferred) {
                        seenAddresses.remove(address)
                    }
                }
            }
        }
    }

    /**
     * A CancellationException is rethrown so cancelling the flow still stops the lookup. Any other
     * failure becomes null, which drops the cache entry and lets a later probe retry.
     */
    private suspend fun resolveHop(address: String, query: String?): IPInfo? {
        return try {
            resolveIPInfo(address, query)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        suspend fun create(
            context: Context,
            destination: String,
            network: Network,
            deviceInfo: NetworkType2?,
            maxHops: Int = 30,
            probesPerHop: Int = 3,
            timeoutMs: Long = 1000L,
        ): Traceroute {
            val deviceId = DeviceProbe.instance.fetchAppSetId(context) ?: ""
            val deviceUuid = DeviceUtils.getDeviceUuid(context)
            // The client is bound to the traced network, so lookups go out over the same network
            // as the probes.
            val client = BoundNetworkClient(context, network)
            val endpoints = Endpoints.default
            val api = client.createRetrofit(endpoints.baseUrl).create(IpInfoApi::class.java)

            val traceId = UUID.randomUUID()

            val probeFlow = traceroute(
                destination = destination,
                network = network,
                maxTtl = maxHops,
                probesPerHop = probesPerHop,
                timeoutMs = timeoutMs,
            )

            // A response without a body is thrown as an IOException, which resolveHop turns into
            // null.
            val resolveIPInfo: suspend (String, String?) -> IPInfo? = { address, query ->
                val response = api.getIpInfo(
                    deviceUuid,
                    query = query,
                    path = address,
                )
                response.body() ?: throw IOException(
                    "IPinfo lookup for $address failed ${response.code()}"
                )
            }

            return Traceroute(
                traceID = traceId,
                destination = destination,
                yields = probeFlow,
                deviceID = deviceId,
                deviceInfo = deviceInfo,
                resolveIPInfo = resolveIPInfo,
            )
        }
    }
}
