package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.BidContext
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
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
internal class AdLoader<T : CXAdapterWrapper>(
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

    suspend fun load(): CXResult<T> {
        val bids = when (val auction = auctionCoordinator.runAuction()) {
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
}
