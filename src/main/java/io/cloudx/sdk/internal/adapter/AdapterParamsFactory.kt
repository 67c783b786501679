package io.cloudx.sdk.internal.adapter

import android.content.Context
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/** Builds the parameters the SDK hands the network adapters. */
internal object AdapterParamsFactory {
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
