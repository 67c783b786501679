package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd

/** One native ad of a network: the SDK loads it and destroys it; a loaded ad comes as a [CloudXNativeAd]. */
abstract class CloudXNativeAdAdapter {
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun destroy()
}

/** How a native adapter tells the SDK what happened. */
interface CloudXNativeAdAdapterListener {
    fun onNativeAdLoaded(ad: CloudXNativeAd, extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
}

/** The inputs an adapter factory builds a native ad from. */
class CloudXNativeAdAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val listener: CloudXNativeAdAdapterListener,
    val logger: CloudXLogger,
)

/** A network's maker of native adapters. */
abstract class CloudXNativeAdAdapterFactory {
    abstract fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter
}
