package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.internal.ads.banner.AdViewAdapterWrapper

/** The ad values of a loaded bid: its auction and bid payloads, and the arbiter's when it ran. */
internal fun cloudXAdValues(
    auctionPayload: String,
    bidPayload: String,
    arbiterAuctionPayload: String?,
    arbiterBidPayload: String?,
): Map<String, String> = buildMap {
    put("auctionPayload", auctionPayload)
    put("bidPayload", bidPayload)
    arbiterAuctionPayload?.let { put("arbiterAuctionPayload", it) }
    arbiterBidPayload?.let { put("arbiterBidPayload", it) }
}

/** What the publisher's listeners are told about a loaded ad view. */
internal fun AdViewAdapterWrapper.toDto(): CloudXAd = AdDto(adUnitId, networkName, networkPlacement, revenue, adFormat)

private class AdDto(
    private val adUnitId: String,
    private val networkName: String,
    private val networkPlacement: String?,
    private val revenue: Double,
    private val adFormat: CloudXAdFormat,
) : CloudXAd {
    override fun getPlacement(): String = adUnitId
    override fun getNetworkName(): String = networkName
    override fun getNetworkPlacement(): String = networkPlacement.orEmpty()
    override fun getRevenue(): Double = revenue
    override fun getAdFormat(): CloudXAdFormat = adFormat
}
