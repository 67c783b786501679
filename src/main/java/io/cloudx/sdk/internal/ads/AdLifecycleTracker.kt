package io.cloudx.sdk.internal.ads

import android.os.Bundle
import io.cloudx.sdk.CloudXError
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
    private val telemetryTracker: MetricsTelemetryTracker,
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

    // The ad-view wrapper's forms of the above; placement and custom data are the publisher's.
    fun trackImpression(placement: String?, customData: String?, extraInfo: Bundle?) = onImpression()

    fun trackClick(placement: String?, customData: String?, extraInfo: Bundle?) = onClick()

    fun trackImpressionBeforeLoad(placement: String?, customData: String?) {
        eventTelemetryTracker.trackError("Impression before load", "${bidContext.bid.adNetwork.name} ${bidContext.adUnitId}")
    }

    fun trackError(error: CloudXError) {
        eventTelemetryTracker.trackError(error.message ?: error.code.name, "${bidContext.bid.adNetwork.name} ${bidContext.adUnitId}")
    }
}
