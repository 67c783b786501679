package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.AdType

/** The outcome of one auction for an ad unit, as the revenue tracker matches it to impressions. */
internal data class AuctionResult(
    val auctionId: String,
    val adUnitId: String,
    val adType: AdType,
    val filled: Boolean,
    val postBid: Boolean,
    val auctionPayload: String,
)
