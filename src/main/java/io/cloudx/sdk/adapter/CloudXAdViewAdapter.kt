package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import io.cloudx.sdk.CloudXError

/** The thread an adapter's calls must run on. */
enum class CloudXAdapterThreadRequirement { MAIN, ANY }

/** One ad view (banner or MREC) of a network: the SDK loads it, tells it when its view is attached, destroys it. */
abstract class CloudXAdViewAdapter {
    open val loadThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    abstract fun load(params: CloudXAdapterLoadParams)
    open fun onAttachedToAdViewContainer() {}
    abstract fun destroy()
}

/** How an ad-view adapter tells the SDK what happened; a loaded ad hands over its view. */
interface CloudXAdViewAdapterListener {
    fun onAdLoaded(view: View, extraInfo: Bundle?)
    fun onAdError(error: CloudXError, extraInfo: Bundle?)
    fun onAdDisplayed(extraInfo: Bundle?)
    fun onAdImpression(extraInfo: Bundle?)
    fun onAdHidden(extraInfo: Bundle?)
    fun onAdClicked(extraInfo: Bundle?)
    fun onAdExpanded(extraInfo: Bundle?)
    fun onAdCollapsed(extraInfo: Bundle?)
}

/** The inputs an adapter factory builds an ad view from. */
class CloudXAdViewAdapterParams(
    val appContext: Context,
    val adUnitId: String,
    val adm: String?,
    val serverExtras: Map<String, String>,
    val listener: CloudXAdViewAdapterListener,
    val adapterName: String,
)

/** A network's maker of ad-view adapters. */
fun interface CloudXAdViewAdapterFactory {
    fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter
}
