/*
 * Maps the SDK's per-bid values onto the adapter-facing parameter classes without holding any
 * state, so each call builds a new object from its arguments alone.
 */
package io.cloudx.sdk.internal.adapter

import android.content.Context
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/** Builds the parameters the SDK hands the network adapters. */
internal object AdapterParamsFactory {
    /** An ad-view adapter is built with its bid's markup, so its load needs none. */
    fun createLoadParams() = CloudXAdapterLoadParams(adm = null)

    /**
     * The adapter extras are stored as the params' serverExtras, and adm may be null.
     */
    fun createAdViewParams(
        appContext: Context,
        adUnitId: String,
        adm: String?,
        adapterExtras: Map<String, String>,
        listener: CloudXAdViewAdapterListener,
        adapterName: String,
    ) = CloudXAdViewAdapterParams(appContext, adUnitId, adm, adapterExtras, listener, adapterName)

    /**
     * Like the ad-view form, with adapterExtras as serverExtras, plus the untyped extra map
     * carried as given.
     */
    fun createInterstitialParams(
        appContext: Context,
        adUnitId: String,
        adm: String?,
        adapterExtras: Map<String, String>,
        extra: Map<String, Any>,
        listener: CloudXInterstitialAdapterListener,
        adapterName: String,
    ) = CloudXInterstitialAdapterParams(appContext, adUnitId, adm, adapterExtras, extra, listener, adapterName)
}
