package io.cloudx.sdk.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger

/** What the SDK hands an adapter for one load. */
class CloudXAdapterLoadParams(val adm: String?)

/** What the SDK hands an adapter for one show. */
class CloudXAdapterShowParams(val activity: Activity)

/** One interstitial of a network: the SDK loads it, asks whether it is ready, shows and destroys it. */
abstract class CloudXInterstitialAdapter {
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun show(params: CloudXAdapterShowParams)
    abstract fun isAdReady(): Boolean
    abstract fun destroy()
}

/** How an interstitial adapter tells the SDK what happened. */
interface CloudXInterstitialAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
}

/** The inputs an adapter factory builds an interstitial from: the bid's markup and the network's extras. */
class CloudXInterstitialAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val extra: Map<String, Any>,
    val listener: CloudXInterstitialAdapterListener,
    val logger: CloudXLogger,
)

/** A network's maker of interstitial adapters. */
abstract class CloudXInterstitialAdapterFactory {
    abstract fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter
}
