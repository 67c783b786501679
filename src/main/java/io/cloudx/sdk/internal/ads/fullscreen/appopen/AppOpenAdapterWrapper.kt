package io.cloudx.sdk.internal.ads.fullscreen.appopen

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdAdapterWrapper

/** What an app-open adapter reports: its load, then the events of its show. */
internal sealed class AppOpenAdapterWrapperEvent {
    object Load : AppOpenAdapterWrapperEvent()
    object Show : AppOpenAdapterWrapperEvent()
    object Click : AppOpenAdapterWrapperEvent()
    object Hide : AppOpenAdapterWrapperEvent()
    object Impression : AppOpenAdapterWrapperEvent()
    class Error(val error: CloudXError) : AppOpenAdapterWrapperEvent()
}

internal interface AppOpenAdapterWrapper : FullscreenAdAdapterWrapper<AppOpenAdapterWrapperEvent>

/** An app-open ad served by an interstitial adapter (CloudX bids, networks without an app-open adapter). */
internal class InterstitialBackedAppOpenAdapter(
    private val interstitialAdapter: CloudXInterstitialAdapter,
) : CloudXAppOpenAdapter() {
    override fun load(params: CloudXAdapterLoadParams) = interstitialAdapter.load(params)
    override fun show(params: CloudXAdapterShowParams) = interstitialAdapter.show(params)
    override fun isAdReady(): Boolean = interstitialAdapter.isAdReady()
    override fun destroy() = interstitialAdapter.destroy()
}

/** The interstitial of a bid no adapter can serve: its load reports [cause]. */
internal class FailedInterstitialAdapter(
    private val adapterListener: CloudXInterstitialAdapterListener,
    private val cause: CloudXError,
) : CloudXInterstitialAdapter() {
    override fun load(params: CloudXAdapterLoadParams) = adapterListener.onAdError(cause)
    override fun show(params: CloudXAdapterShowParams) = adapterListener.onAdError(cause)
    override fun isAdReady(): Boolean = false
    override fun destroy() {}
}
