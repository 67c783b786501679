package io.cloudx.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialAdapterWrapperImpl
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialEvents
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialManager
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialManagerFactory
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterFactories
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker

/**
 * A CloudX interstitial for an ad unit, written from the app's calls: once the SDK is initialised
 * and its config has the ad unit, loads run an auction through the SDK's [InterstitialManager];
 * otherwise they fail (not initialised, or an unknown ad unit).
 */
class CloudXInterstitialAd internal constructor(activity: Activity, private val adUnitId: String) {
    private val appContext = activity.applicationContext
    private var listener: CloudXInterstitialListener? = null
    private var revenueListener: CloudXAdRevenueListener? = null
    private var manager: InterstitialManager? = null

    fun setListener(listener: CloudXInterstitialListener?) { this.listener = listener }

    fun setRevenueListener(listener: CloudXAdRevenueListener?) { revenueListener = listener }

    fun load() {
        val manager = manager ?: createManager()?.also { manager = it } ?: return
        manager.load(
            onLoaded = { ad -> listener?.onAdLoaded(ad.toCloudXAd()) },
            onFailed = { error -> listener?.onAdLoadFailed(adUnitId, error) },
        )
    }

    private fun createManager(): InterstitialManager? {
        val sdkContext = CXSdk.instance.sdkContext
        if (sdkContext == null) {
            fail(CloudXErrorCode.NOT_INITIALIZED.toCloudXError("CloudX is not initialized"))
            return null
        }
        val adUnit = sdkContext.config.adUnits[adUnitId] as? Config.AdUnit.Interstitial
        if (adUnit == null) {
            fail(CloudXErrorCode.INVALID_AD_UNIT.toCloudXError("No interstitial ad unit $adUnitId in the config"))
            return null
        }
        return InterstitialManagerFactory(
            context = appContext,
            appKey = sdkContext.appKey,
            config = sdkContext.config,
            adapterFactories = AdapterFactories(),
            sessionMetricsTracker = SessionMetricsTracker(),
            eventTelemetryTracker = sdkContext.eventTelemetryTracker,
            metricsTelemetryTracker = sdkContext.metricsTelemetryTracker,
            bidSignalsProvider = BidSignalsProvider(appContext),
            neftaService = sdkContext.neftaService,
        ).createInterstitialManager(adUnit) { emptyMap() }
    }

    /** Reported after load() returns, as every load result is. */
    private fun fail(error: CloudXError) {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoadFailed(adUnitId, error) }
    }

    val isAdReady: Boolean get() = manager?.isAdReady == true

    fun show(activity: Activity) {
        val shown = manager?.show(activity, object : InterstitialEvents {
            override fun onDisplayed() { listener?.onAdDisplayed(adFor()) }
            override fun onDisplayFailed(error: CloudXError) { listener?.onAdDisplayFailed(adFor(), error) }
            override fun onHidden() { listener?.onAdHidden(adFor()) }
            override fun onClicked() { listener?.onAdClicked(adFor()) }
        }) == true
        if (!shown) listener?.onAdDisplayFailed(adFor(), CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial not ready"))
    }

    fun destroy() {
        manager?.destroy()
        manager = null
        listener = null
        revenueListener = null
    }

    private fun adFor(): CloudXAd = CXAd(adUnitId, null, null, 0.0)

    private fun InterstitialAdapterWrapperImpl.toCloudXAd(): CloudXAd = CXAd(adUnitId, networkName, networkPlacement, revenue)

    private class CXAd(private val adUnitId: String, private val network: String?, private val placement: String?, private val revenue: Double) : CloudXAd {
        override fun getPlacement(): String = adUnitId
        override fun getNetworkName(): String = network.orEmpty()
        override fun getNetworkPlacement(): String = placement.orEmpty()
        override fun getRevenue(): Double = revenue
        override fun getAdFormat(): CloudXAdFormat = CloudXAdFormat.INTERSTITIAL
    }
}
