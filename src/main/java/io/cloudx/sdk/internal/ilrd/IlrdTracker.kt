/*
 * Attaches auction context to ad-level revenue events from a revenue service and forwards them to
 * telemetry. Auction results from a shared flow are cached per ad format: the latest no-fill, and
 * the latest post-bid fill with a non-blank payload. Each provider event launches a coroutine that
 * takes the cached post-bid fill for its format, or else the cached no-fill. It then sends the
 * event's JSON with that auction's payload. CloudX's own impressions discard a matching post-bid
 * fill, and stop() tears down the subscription, the scope and the listener.
 */
package io.cloudx.sdk.internal.ilrd

import androidx.annotation.VisibleForTesting
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXRevenueData
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ads.AuctionResult
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.connector.AdRevenueDispatcher
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.ilrd.provider.PublisherReportedIlrd
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.toAdTypeOrNull
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The default scope is an IO scope; stop() cancels it, so an instance cannot be restarted after
 * stopping.
 */
internal class IlrdTracker(
    private val ilrdService: IlrdService,
    private val eventTelemetryTracker: EventTelemetryTracker,
    auctionResults: SharedFlow<AuctionResult>,
    private val publisherReportedIlrd: PublisherReportedIlrd,
    private val scope: CoroutineScope = ThreadUtils.createIOScope(TAG),
    private val timeProvider: TimeProviderService = TimeProviderService(),
) {

    companion object {
        private const val TAG = "IlrdTracker"

        /**
         * If no impression arrives within this TTL, the cached post-bid fill is dropped rather
         * than being attributed to an unrelated ad unit that happens to share the format.
         */
        private const val POST_BID_TTL_MS = 5 * 60 * 1_000L
    }

    /**
     * Post-bid fill cached until the paired impression arrives; at most one per format.
     */
    data class PostBidFill(
        val auctionId: String,
        val cloudXAdUnitId: String,
        val auctionPayload: String,
        val storedAtMs: Long,
    )

    private val logger = CXLogger.forComponent(TAG)

    /**
     * No-fill auctions keyed by [AdType] — at most one pending no-fill per format.
     */
    private val noFillAuctions = ConcurrentHashMap<AdType, AuctionResult>()

    /**
     * Written by cachePostBidFill and consumed by popPostBidFill; onCloudXImpression and stop()
     * also remove entries, so every removal uses remove(key, value) to avoid dropping a newer
     * fill.
     */
    private val postBidFills = ConcurrentHashMap<AdType, PostBidFill>()

    /**
     * Kept in a field so that stop() can unregister the same instance that init registered.
     */
    private val cloudXImpressionListener = object : CloudXAdRevenueListener {
        override fun onAdRevenuePaid(cloudXAd: CloudXAd) {
            onCloudXImpression(cloudXAd)
        }
    }

    init {
        scope.launch {
            // start provider events collection - we don't want to miss any event
            val collectJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                ilrdService.events.collect { providerEvent ->
                    sendEvent(providerEvent)
                }
            }

            // subscribe to service events
            when (val result = ilrdService.subscribe()) {
                is CXResult.Success -> {
                    // subscription success
                }
                is CXResult.Failure -> {
                    // Without a subscription no events are expected, so the collector is cancelled
                    // rather than left suspended.
                    collectJob.cancel()
                    logger.w("ILRD subscribe failed: ${result.error.formattedMessage}")
                }
            }
        }

        // Consume the shared auction result stream
        auctionResults.onEach { onAuctionResult(it) }.launchIn(scope)

        AdRevenueDispatcher.register(cloudXImpressionListener)
    }

    private fun cachePostBidFill(auctionResult: AuctionResult) {
        postBidFills[auctionResult.adType] = PostBidFill(
            auctionId = auctionResult.auctionId,
            cloudXAdUnitId = auctionResult.adUnitId,
            auctionPayload = auctionResult.auctionPayload,
            storedAtMs = timeProvider.currentTime(),
        )
        logger.d("Post Bid: cached fill (adType=${auctionResult.adType}, adUnitId=${auctionResult.adUnitId})")
    }

    /**
     * Caches both no-fill and post-bid results.
     */
    private fun onAuctionResult(auctionResult: AuctionResult) {
        // A newer no-fill replaces any pending one for the same format, so only the latest no-fill
        // is ever attached.
        if (!auctionResult.filled) {
            logger.d("Caching no-fill auction: $auctionResult")
            noFillAuctions[auctionResult.adType] = auctionResult
            return
        }

        // A fill means the pending no-fill no longer describes this format, so a later revenue
        // event must not carry it.
        noFillAuctions.remove(auctionResult.adType)

        // Post-bid results without a payload are not cached, since they would add nothing to the
        // telemetry event.
        if (auctionResult.postBid && auctionResult.auctionPayload.isNotBlank()) {
            cachePostBidFill(auctionResult)
        }
    }

    private fun popAuctionResult(adFormat: AdType?): AuctionResult? {
        if (adFormat == null) return null
        // The removal consumes the no-fill, so it is attached to at most one revenue event.
        return noFillAuctions.remove(adFormat)
    }

    /** Consuming read for the event's format; returns null once [POST_BID_TTL_MS] has elapsed. */
    private fun popPostBidFill(providerEvent: IlrdProviderEvent): PostBidFill? {
        val adFormat = providerEvent.adType ?: return null
        val fill = postBidFills[adFormat] ?: return null
        // POST_BID_TTL_MS is 300000; a fill stored at 1000 still matches at 301000 (difference
        // 300000, not greater) but expires at 301001.
        if (timeProvider.currentTime() - fill.storedAtMs > POST_BID_TTL_MS) {
            // Conditional removal leaves a fill that another thread has cached in the meantime.
            postBidFills.remove(adFormat, fill)
            logger.d("Post Bid: no match (expired)")
            return null
        }
        // Returns false when another thread has replaced or consumed this fill since the read, so
        // each fill is claimed by one event only.
        if (!postBidFills.remove(adFormat, fill)) {
            logger.d("Post Bid: no match (replaced concurrently)")
            return null
        }
        logger.d("Post Bid: matched impression (auction attached, revenue=${providerEvent.revenue})")
        return fill
    }

    private fun sendEvent(providerEvent: IlrdProviderEvent): Job {
        return scope.launch {
            // The post-bid match has priority; the no-fill is popped only when there is none, so a
            // pending no-fill survives a post-bid match.
            val fromPostBid = popPostBidFill(providerEvent)
            val auctionResult = if (fromPostBid == null) {
                popAuctionResult(providerEvent.adType)
            } else {
                null
            }
            // Both sources may be absent, in which case the telemetry call gets a null payload.
            val auctionPayload = fromPostBid?.auctionPayload
                ?: auctionResult?.auctionPayload
            val auctionId = fromPostBid?.auctionId ?: auctionResult?.auctionId

            logger.d("adRevenue event: $providerEvent (auction=$auctionId)")
            eventTelemetryTracker.trackAdRevenue(
                adRevenue = providerEvent.toAdRevenueJson(),
                auctionPayload = auctionPayload,
            )
        }
    }

    /**
     * Only non-null fields are written, under telemetry key names (for example, adUnitName becomes
     * thirdPartyAdPlacementId), and revenue is converted to a Double.
     */
    private fun IlrdProviderEvent.toAdRevenueJson(): JSONObject = JSONObject().apply {
        put("platform", source)
        revenue?.let { put("revenue", it.toDouble()) }
        currency?.let { put("currencyCode", it) }
        precision?.let { put("precision", it) }
        geoCountry?.let { put("countryCode", it) }
        networkName?.let { put("networkName", it) }
        adUnitId?.let { put("adUnitId", it) }
        adUnitName?.let { put("thirdPartyAdPlacementId", it) }
        adFormat?.let { put("adFormat", it) }
        creativeId?.let { put("creativeId", it) }
        networkPlacement?.let { put("networkPlacement", it) }
        userSegment?.let { put("userSegment", it) }
    }

    /**
     * When CloudX displays its own ad for the cached ad unit, the cached post-bid fill for
     * that format is stale and must not be attributed to the next revenue event.
     */
    @VisibleForTesting
    internal fun onCloudXImpression(cloudXAd: CloudXAd) {
        // Formats that do not map to an AdType are ignored.
        val adType = cloudXAd.adFormat.toAdTypeOrNull() ?: return
        val fill = postBidFills[adType] ?: return
        // Only a fill for the same CloudX ad unit is dropped, and only if it has not been replaced
        // since the read.
        if (fill.cloudXAdUnitId == cloudXAd.adUnitId && postBidFills.remove(adType, fill)) {
            logger.d("Post Bid: invalidated by CloudX impression (adUnitId=${cloudXAd.adUnitId})")
        }
    }

    /**
     * Report publisher-provided revenue data. Data with a blank platform name is dropped.
     */
    fun reportRevenueData(data: CloudXRevenueData): Boolean {
        // Returns false without reporting; otherwise the result is whatever
        // publisherReportedIlrd.report returns.
        if (data.platform.name.isBlank()) {
            logger.w("reportRevenueData: blank platform, dropping")
            return false
        }

        return publisherReportedIlrd.report(data)
    }

    fun stop() {
        ilrdService.unsubscribe()
        // Cancelling the context's job stops the auction collector, the event collector and any
        // pending sendEvent coroutines.
        scope.coroutineContext.cancel()
        AdRevenueDispatcher.unregister(cloudXImpressionListener)
        postBidFills.clear()
    }
}
