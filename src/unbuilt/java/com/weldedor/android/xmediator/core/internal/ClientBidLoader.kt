/*
 * Gathers client-side bids for one bid context key. It keeps only the networks set up for client
 * bidding or aggregation that have slots under that key, and runs one coroutine per network in the
 * given scope. Each network first has its adapter initialized, then requests a bid for every slot
 * under the key. A per-network time limit turns a slow network into a single timeout result. All
 * results are flattened into one list.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class ClientBidLoader(
    private val bidContext: ClientBidRequestContext,
    private val bids: ArrayList<NetworkInitRequest>
) {
    /**
     * Requests the bids of every client bidding network in parallel and returns all results.
     * "Skipped" results are dropped when the corresponding toggle is on.
     */
    suspend fun load(scope: CoroutineScope): List<ClientBidResult> {
        // Both conditions must hold, and null bid slots fail the == true check, so every network
        // passed on has non-null slots that contain the key.
        val allClientBidders = bids.filter {
            (it.biddingType == AdMetadata.CLIENT_BIDDING || it.biddingType == AdMetadata.CLIENT_AGGREGATOR) &&
                it.bidSlots?.containsKey(bidContext.key) == true
        }

        val tasks = allClientBidders.map {
            // All tasks start at once in the caller's scope, so networks run concurrently and the
            // wait is set by the slowest network rather than the sum of all of them.
            scope.async { fetchWithTimeout(it) }
        }
        // Each network yields a list (for example, two slots under the key give two results), so
        // the per-network lists are flattened into one.
        val results = tasks.awaitAll().flatten()

        // Filter out skipped bids from aggregated results
        if (!XMediatorToggles.filterSkippedClientBids) return results
        return results.filter { result ->
            val error = result.result
            // Only Skipped errors are removed; successes and every other error, such as Timeout,
            // stay in the list.
            !(error is Either.Error && error.error is InstanceError.Skipped)
        }
    }

    private suspend fun fetchWithTimeout(network: NetworkInitRequest): List<ClientBidResult> {
        val timeout = SdkConfig.timeouts.clientBidTimeoutMillis
        // When the limit passes, withTimeoutOrNull cancels fetchBids and returns null, which
        // selects the fallback below.
        return withTimeoutOrNull(timeout) {
            fetchBids(network)
        } ?: run {
            // Bid slots are non-null here because load kept only networks with slots under the
            // key; the reported slot is the first of the first group, which need not be under the
            // context key.
            val slot = network.bidSlots!!
                .values
                .first()
                .first()

            val bid = ClientBidSlotInfo(network.instanceId, network.networkName, slot)
            val result = InstanceError.Timeout.error()

            // A timed-out network records the full time limit as its latency.
            listOf(ClientBidResult(bid, result, timeout.milliseconds))
        }
    }

    private suspend fun fetchBids(network: NetworkInitRequest): List<ClientBidResult> {
        val factory = bidContext.adapterCache.findAdapter(network.className)

        // Latency stays 0 when the adapter is missing or is not a client bidder
        val (latencyMillis, clientBidderNetwork) = if (factory is Either.Success) {
            val clock = bidContext.clock
            val start = SystemClock.uptimeMillis()
            val adapter = factory.value
            val result = adapter.initialize(
                InitPartner(
                    network.className,
                    network.networkName,
                    network.params + (network.bidSlots?.let { mapOf("bid_slots" to it) }.orEmpty())
                ),
                bidContext.application,
                WeakReference(bidContext.provider.provide())
            )

            // The latency covers only adapter initialization, measured from the start mark taken
            // just before initialize.
            val elapsed = (clock.now() - start).milliseconds to result
            val initializedNetwork = adapter.network
            if (initializedNetwork is ClientBidderNetwork) {
                elapsed.first.inWholeMilliseconds to initializedNetwork
            } else {
                0L to null
            }
        } else {
            0L to null
        }

        val bidSlots = network.bidSlots
        if (clientBidderNetwork == null || bidSlots == null) {
            val slot = network.bidSlots!!
                .values
                .first()
                .first()

            val bid = ClientBidSlotInfo(network.instanceId, network.networkName, slot)
            // One error result with zero latency stands for the whole network, however many slots
            // it has.
            return listOf(ClientBidResult(bid, InstanceError.InvalidClassname.error(), Duration.ZERO))
        }

        return bidSlots
            .filterKeys { it == bidContext.key }
            .values
            .flatMap { slots ->
                val group = ClientBidSlot(slots, network, clientBidderNetwork, latencyMillis)
                // Each slot gets its own bid request, and all of them share the group's request
                // data and initialization latency.
                slots.map { slot ->
                    bidContext.requestBid(group.network, slot, group.request, group.latencyMillis)
                }
            }
    }
}
