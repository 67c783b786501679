/*
 * Builds one JSON bid request per auction from the ad unit, device signals, the publisher's extras
 * and the neftaService state when one is set. It records the request in telemetry and sends it
 * with the app key through the bid API. A success becomes one BidContext per bid, in the
 * response's order, all sharing its auction id and payload; a failure comes back unchanged.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.BidApi
import io.cloudx.sdk.internal.bid.BidContext
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.nefta.CXNeftaService
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.randomUUID
import org.json.JSONObject

/** Runs one auction for an ad unit: builds the bid request, asks the auction endpoint, returns the bids best first. */
internal class AuctionCoordinator(
    private val appKey: String,
    private val adUnitId: String,
    private val adUnitName: String,
    private val adType: AdType,
    private val bidSignalsProvider: BidSignalsProvider,
    private val pubBidRequestExtrasProvider: () -> Map<String, Any>,
    private val neftaService: CXNeftaService?,
    private val arbiterEnabled: Boolean,
    private val api: BidApi,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
) {
    private val logger = CXLogger.forAdUnit("AuctionCoordinator", adUnitId)

    suspend fun runAuction(): CXResult<List<BidContext>> {
        // A fresh id per auction: it names the request, keys the bid-request telemetry and
        // replaces a blank auction id in the response.
        val requestId = randomUUID()
        val request = JSONObject()
            .put("id", requestId)
            .put("adUnitId", adUnitId)
            .put("adUnitName", adUnitName)
            .put("adType", adType.name)
            .put("device", bidSignalsProvider.signals())
            .put("ext", JSONObject(pubBidRequestExtrasProvider()))
        // Each auction advances the service's state before taking the snapshot; without a service
        // the request has no nefta object.
        neftaService?.incrementAndSnapshotState()?.let { state ->
            request.put("nefta", JSONObject().put("nuid", state.nuid).put("sessionId", state.sessionId).put("adOpportunityId", state.adOpportunityId))
        }
        // Tracked before the call, so a bid request is recorded even when the call fails; it
        // carries the request id, not the response's auction id.
        eventTelemetryTracker.trackBidRequest(TelemetryAuctionContext(requestId, adUnitId, adType.name))
        return when (val result = api.invoke(appKey, request)) {
            is CXResult.Success -> {
                val response = result.value
                // A blank auctionId, such as whitespace only, falls back to the request id so
                // every BidContext still has one.
                val auctionId = response.auctionId.ifBlank { requestId }
                logger.d("Auction $auctionId: ${response.bids.size} bid(s)")
                // Arbiter payloads are null here; an empty bid list gives a success with no
                // contexts.
                CXResult.Success(response.bids.map { bid ->
                    BidContext(adUnitId, auctionId, response.auctionPayload, null, null, bid)
                })
            }
            is CXResult.Failure -> {
                logger.d("Auction failed: ${result.error.formattedMessage}")
                result
            }
        }
    }
}
