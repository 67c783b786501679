package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat

/** The ad a failure is reported for when no ad was loaded: only its format, ad unit and placement are known. */
internal class UnloadedErrorCloudXAd(
    private val format: CloudXAdFormat,
    private val adUnitId: String,
    private val placement: String?,
) : CloudXAd {
    override fun getPlacement(): String = placement ?: adUnitId
    override fun getAdUnitId(): String = adUnitId
    override fun getNetworkName(): String = ""
    override fun getNetworkPlacement(): String = ""
    override fun getRevenue(): Double = 0.0
    override fun getAdFormat(): CloudXAdFormat = format
}
