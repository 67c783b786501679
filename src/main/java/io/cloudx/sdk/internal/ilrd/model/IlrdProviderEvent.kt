package io.cloudx.sdk.internal.ilrd.model

import io.cloudx.sdk.internal.AdType

/** One impression-level revenue record from a provider (a mediation platform or the publisher). */
data class IlrdProviderEvent(
    val timestampMillis: Long,
    val source: String,
    val revenue: Double?,
    val currency: String?,
    val precision: String?,
    val geoCountry: String?,
    val networkName: String?,
    val adUnitId: String?,
    val adUnitName: String?,
    val adFormat: String?,
    val adType: AdType?,
    val creativeId: String?,
    val networkPlacement: String?,
    val userSegment: String?,
    val auctionId: String?,
)
