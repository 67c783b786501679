package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker

/** What the SDK's renderer reports about: which bid of which auction it renders. */
internal data class RendererTelemetryContext(val bidId: String, val auctionId: String, val adType: String, val auctionPayload: String)

internal fun buildRendererTelemetryContext(bid: Bid, auctionId: String, adType: String, auctionPayload: String) =
    RendererTelemetryContext(bid.id, auctionId, adType, auctionPayload)

/** The renderer's reports, sent as metrics. */
internal class MetricsRendererTelemetry(
    val metricsTelemetryTracker: MetricsTelemetryTracker,
    val baseContext: RendererTelemetryContext,
)
