package io.cloudx.sdk.internal.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams
import io.cloudx.sdk.internal.CXLogger

/** Builds the parameters the SDK hands the network adapters. */
internal object AdapterParamsFactory {
    /** An ad-view adapter is built with its bid's markup, so its load needs none. */
    fun createLoadParams() = CloudXAdapterLoadParams(adm = null)

    fun createAdViewParams(
        appContext: Context,
        adUnitId: String,
        adm: String?,
        adapterExtras: Map<String, String>,
        adViewSize: CloudXAdViewSize,
        listener: CloudXAdViewAdapterListener,
        adapterName: String,
    ) = CloudXAdViewAdapterParams(appContext, adUnitId, adm.orEmpty(), adapterExtras.toBundle(), adViewSize, listener, CXLogger.forComponent(adapterName))

    fun createInterstitialParams(
        appContext: Context,
        adUnitId: String,
        adm: String?,
        adapterExtras: Map<String, String>,
        extra: Map<String, Any>,
        listener: CloudXInterstitialAdapterListener,
        adapterName: String,
    ) = CloudXInterstitialAdapterParams(appContext, adUnitId, adm.orEmpty(), adapterExtras.toBundle(), extra, listener, CXLogger.forComponent(adapterName))

    private fun Map<String, String>.toBundle() = Bundle().apply { forEach { (key, value) -> putString(key, value) } }

    /** The bid's adapter extras go to the adapter as its server extras; it logs under [sessionId]. */
    fun createRewardedParams(
        context: Context,
        adUnitId: String,
        adm: String?,
        adapterExtras: Map<String, String>,
        remoteWinNotificationData: Map<String, String>,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
        sessionId: String,
    ) = CloudXRewardedAdapterParams(
        context = context,
        adUnitId = adUnitId,
        adm = adm.orEmpty(),
        serverExtras = adapterExtras.toBundle(),
        remoteWinNotificationData = remoteWinNotificationData,
        reward = reward,
        listener = listener,
        logger = CXLogger.forComponent(sessionId),
    )

    /** The adapter extras and the marketplace's go to the adapter as its server extras; it logs under [logTag]. */
    fun createAppOpenParams(
        context: Context,
        placement: String,
        partnerConfig: String?,
        adapterExtras: Map<String, String>,
        marketplaceExtras: Map<String, String>,
        adapterListener: CloudXAppOpenAdapterListener,
        logTag: String,
    ) = CloudXAppOpenAdapterParams(
        context = context,
        adUnitId = placement,
        adm = partnerConfig.orEmpty(),
        serverExtras = (adapterExtras + marketplaceExtras).toBundle(),
        listener = adapterListener,
        logger = CXLogger.forComponent(logTag),
    )

    fun createShowParams(activity: Activity) = CloudXAdapterShowParams(activity)

    /** The network's init data go to its extras provider as server extras; it logs under [verboseTag]. */
    fun createBidExtrasParams(
        applicationContext: Context,
        adUnitId: String,
        adFormat: CloudXAdFormat,
        serverExtras: Bundle,
        listener: CloudXAdapterBidExtrasListener,
        verboseTag: String,
    ) = CloudXAdapterBidExtrasParams(applicationContext, adUnitId, adFormat, serverExtras, listener, CXLogger.forComponent(verboseTag))
}
