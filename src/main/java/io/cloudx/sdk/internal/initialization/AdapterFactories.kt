package io.cloudx.sdk.internal.initialization

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.bid.PlayerConfig
import io.cloudx.sdk.internal.renderer.CreativeType
import io.cloudx.sdk.internal.renderer.MetricsRendererTelemetry
import io.cloudx.sdk.toCloudXError

/** The SDK's own renderer of CloudX bids, per format. */
internal class RendererFactories(
    val interstitial: RendererInterstitialFactory,
    val adView: RendererAdViewFactory = RendererAdViewFactory(),
    val rewarded: RendererRewardedFactory = RendererRewardedFactory(),
)

/** Makes the adapter that renders a CloudX rewarded bid; as for interstitials, no renderer is built. */
internal class RendererRewardedFactory {
    fun create(
        context: Context,
        adm: String?,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
        creativeType: CreativeType,
        playerConfig: PlayerConfig?,
        telemetry: MetricsRendererTelemetry,
        bidId: String,
        adomain: List<String>?,
    ): CloudXRewardedAdapter = object : CloudXRewardedAdapter() {
        override fun load(params: CloudXAdapterLoadParams) {
            listener.onAdError(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError("No renderer for $creativeType creatives"))
        }
        override fun show(params: CloudXAdapterShowParams) {
            listener.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad not ready"))
        }
        override fun isAdReady(): Boolean = false
        override fun destroy() {}
    }
}

/** Makes the adapter that renders a CloudX banner bid; as for interstitials, no renderer is built. */
internal class RendererAdViewFactory {
    fun create(adm: String?, listener: CloudXAdViewAdapterListener, creativeType: CreativeType): CloudXAdViewAdapter =
        object : CloudXAdViewAdapter() {
            override fun load(params: CloudXAdapterLoadParams) {
                listener.onAdError(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError("No renderer for $creativeType creatives"), null)
            }
            override fun destroy() {}
        }
}

/**
 * Makes the adapter that renders a CloudX interstitial bid. The VAST and MRAID renderers of the
 * first commit are not built, so the adapter it makes reports that the creative cannot be shown.
 */
internal class RendererInterstitialFactory {
    fun create(
        appContext: Context,
        adm: String?,
        listener: CloudXInterstitialAdapterListener,
        creativeType: CreativeType,
        playerConfig: PlayerConfig?,
        telemetry: MetricsRendererTelemetry,
        expectedBidId: String,
        adomain: List<String>?,
    ): CloudXInterstitialAdapter = object : CloudXInterstitialAdapter() {
        override fun load(params: CloudXAdapterLoadParams) {
            listener.onAdError(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError("No renderer for $creativeType creatives"))
        }
        override fun show(params: CloudXAdapterShowParams) {
            listener.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial not ready"))
        }
        override fun isAdReady(): Boolean = false
        override fun destroy() {}
    }
}

/** The adapters the SDK can load bids with: its renderer, and the networks' factories by network. */
internal class AdapterFactories(
    val renderer: RendererFactories = RendererFactories(RendererInterstitialFactory()),
    val interstitials: Map<AdNetwork, CloudXInterstitialAdapterFactory> = emptyMap(),
    val adViews: Map<AdNetwork, CloudXAdViewAdapterFactory> = emptyMap(),
    val rewardedAds: Map<AdNetwork, CloudXRewardedAdapterFactory> = emptyMap(),
    val appOpens: Map<AdNetwork, CloudXAppOpenAdapterFactory> = emptyMap(),
)
