package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger

/** The thread an adapter's calls must run on. */
enum class CloudXAdapterThreadRequirement { MAIN, BACKGROUND, ANY }

/** One ad view (banner or MREC) of a network: the SDK loads it, tells it when its view is attached, destroys it. */
abstract class CloudXAdViewAdapter {
    open val loadThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    abstract fun load(params: CloudXAdapterLoadParams)
    open fun onAttachedToAdViewContainer() {}
    abstract fun destroy()
}

/** How an ad-view adapter tells the SDK what happened; a loaded ad hands over its view. */
interface CloudXAdViewAdapterListener {
    fun onAdLoaded(view: View, extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdExpanded(extraInfo: Bundle? = null)
    fun onAdCollapsed(extraInfo: Bundle? = null)
}

/** The size of an ad view in dp. */
data class CloudXAdViewSize(val w: Int, val h: Int) {
    companion object {
        val BANNER = CloudXAdViewSize(320, 50)
        val MREC = CloudXAdViewSize(300, 250)
    }
}

/** The inputs an adapter factory builds an ad view from: the bid's markup and the network's extras. */
class CloudXAdViewAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val adViewSize: CloudXAdViewSize,
    val listener: CloudXAdViewAdapterListener,
    val logger: CloudXLogger,
)

/** A network's maker of ad-view adapters. */
abstract class CloudXAdViewAdapterFactory {
    abstract fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter
}
