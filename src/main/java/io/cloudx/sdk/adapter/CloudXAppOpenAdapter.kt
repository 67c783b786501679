package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger

/** One app-open ad of a network: the SDK loads it, asks whether it is ready, shows and destroys it. */
abstract class CloudXAppOpenAdapter {
    open val loadThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    open val showThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun show(params: CloudXAdapterShowParams)
    abstract fun isAdReady(): Boolean
    abstract fun destroy()
}

/** How an app-open adapter tells the SDK what happened. */
interface CloudXAppOpenAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
}

/** The inputs an adapter factory builds an app-open ad from. */
class CloudXAppOpenAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val listener: CloudXAppOpenAdapterListener,
    val logger: CloudXLogger,
)

/** A network's maker of app-open adapters. */
abstract class CloudXAppOpenAdapterFactory {
    abstract fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter
}
