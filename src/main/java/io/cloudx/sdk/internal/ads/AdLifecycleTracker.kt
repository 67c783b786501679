package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.BidContext
import io.cloudx.sdk.internal.realizedprice.RealizedPriceFeed
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker

/** Reports what happens to one loaded bid: load, impression, click. */
internal class AdLifecycleTracker(
    private val bidContext: BidContext,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val realizedPriceFeed: RealizedPriceFeed?,
) {
    private val auction = TelemetryAuctionContext(bidContext.auctionId, bidContext.adUnitId, bidContext.bid.adNetwork.name)
    private var clicks = 0

    fun onLoaded() {
        eventTelemetryTracker.trackLoadSuccess(auction, bidContext.auctionPayload, bidContext.bidPayload)
    }

    fun onImpression() {
        sessionMetricsTracker.onImpression(bidContext.revenue)
        eventTelemetryTracker.trackImpression(auction, bidContext.auctionPayload, bidContext.bidPayload, realizedRevenueUsd = realizedPriceFeed?.priceFor(bidContext.bid.id))
    }

    fun onClick() {
        clicks++
        eventTelemetryTracker.trackClick(auction, bidContext.auctionPayload, bidContext.bidPayload, clicks)
    }
}
