package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.BidContext
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/** An adapter wrapper the loader can load and throw away. */
internal interface CXAdapterWrapper {
    suspend fun load(): CXResult<Unit>
    fun destroy()
}

/**
 * Loads an ad for an ad unit: runs an auction, then tries the bids best first, each within the
 * ad unit's load timeout, and gives the first that loads; no bid, or none that loads, is no fill.
 */
internal class AdLoader<out T : CXAdapterWrapper>(
    private val adUnitId: String,
    private val adUnitName: String,
    private val auctionCoordinator: AuctionCoordinator,
    private val adUnitLoadTimeoutMillis: Long,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val adType: AdType,
    private val adapterFactory: (BidContext) -> T,
    private val postBidEnabled: Boolean,
) {
    private val logger = CXLogger.forAdUnit("AdLoader", adUnitId)

    /** The last auction's context and payload, for the load metrics; empty before the first. */
    data class AuctionSnapshot(val context: TelemetryAuctionContext?, val auctionPayload: String?)

    @Volatile
    var lastAuctionSnapshot = AuctionSnapshot(null, null)
        private set

    /** Auctions whose bids this loader has tried; their entries go once their ad is replaced. */
    private val triedAuctionIds = java.util.Collections.synchronizedSet(mutableSetOf<String>())

    /** Drops the entries of [auctionId], or of every auction when null. */
    fun clearAuctionDedup(auctionId: String? = null) {
        if (auctionId == null) triedAuctionIds.clear() else triedAuctionIds.remove(auctionId)
    }

    private suspend fun auction(): CXResult<List<BidContext>> {
        val auction = auctionCoordinator.runAuction()
        val first = auction.getOrNull()?.firstOrNull()
        lastAuctionSnapshot = AuctionSnapshot(
            first?.let { TelemetryAuctionContext(it.auctionId, adUnitId, adType.name) },
            first?.auctionPayload,
        )
        first?.let { triedAuctionIds.add(it.auctionId) }
        return auction
    }

    /** [loadStartMs] is when the publisher asked for the ad (0 when the refresh loop did). */
    suspend fun load(loadStartMs: Long = 0L): CXResult<T> {
        val bids = when (val auction = auction()) {
            is CXResult.Success -> auction.value
            is CXResult.Failure -> return auction
        }
        for (bidContext in bids) {
            val wrapper = adapterFactory(bidContext)
            val loaded = withTimeoutOrNull(adUnitLoadTimeoutMillis) { wrapper.load() }
            if (loaded is CXResult.Success) return CXResult.Success(wrapper)
            logger.d("Bid ${bidContext.bid.id} of ${bidContext.bid.adNetwork} did not load")
            wrapper.destroy()
        }
        return CloudXErrorCode.NO_FILL.toFailure("No bid loaded for $adUnitName")
    }

    /** A load's outcome: the finished result, or the best bid's wrapper whose creative is still loading. */
    sealed class OptimisticOutcome<out T> {
        data class Blocking<T>(val result: CXResult<T>) : OptimisticOutcome<T>()
        data class Optimistic<T>(val wrapper: T, val pendingLoad: Deferred<CXResult<Unit>>) : OptimisticOutcome<T>()
    }

    /**
     * Accepts the best bid at once and loads its creative on [scope]; without a bid (or when the
     * auction fails) the outcome is the finished failure.
     */
    suspend fun loadOrOptimistic(scope: CoroutineScope, loadStartMs: Long = 0L): OptimisticOutcome<T> {
        val bids = when (val auction = auction()) {
            is CXResult.Success -> auction.value
            is CXResult.Failure -> return OptimisticOutcome.Blocking(auction)
        }
        val best = bids.firstOrNull()
            ?: return OptimisticOutcome.Blocking(CloudXErrorCode.NO_FILL.toFailure("No bid for $adUnitName"))
        val wrapper = adapterFactory(best)
        val pending = scope.async {
            withTimeoutOrNull(adUnitLoadTimeoutMillis) { wrapper.load() }
                ?: CloudXErrorCode.TIMEOUT.toFailure("Creative of $adUnitName did not load in time")
        }
        return OptimisticOutcome.Optimistic(wrapper, pending)
    }
}
