package io.cloudx.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.ads.banner.AdViewManager
import io.cloudx.sdk.internal.ads.banner.BannerManagerFactory
import io.cloudx.sdk.internal.ads.banner.CXAdViewContainer
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.initialization.AdapterFactories
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A CloudX banner or MREC, written from the app's calls: once it has a listener it runs the SDK's
 * [AdViewManager] for its config ad unit (an auction per load, refreshed while the view is
 * visible) and shows each loaded ad inside itself; without an initialised SDK or with an ad unit
 * the config lacks, the load fails.
 */
class CloudXAdView internal constructor(
    context: Context,
    private val adUnitId: String,
    private val adFormat: CloudXAdFormat,
) : FrameLayout(context), CloudXDestroyable {

    private val visibility = MutableStateFlow(false)
    private var manager: AdViewManager? = null
    private var revenueListener: CloudXAdRevenueListener? = null

    private val container = object : CXAdViewContainer {
        override fun onAdd(view: View) = addView(view)
        override fun onRemove(view: View) = removeView(view)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        visibility.value = isVisible
    }

    fun setListener(listener: CloudXAdViewListener?) {
        val manager = manager ?: createManager(listener)?.also { manager = it } ?: return
        manager.setListener(listener)
        manager.setRevenueListener(revenueListener)
    }

    fun setRevenueListener(listener: CloudXAdRevenueListener?) {
        revenueListener = listener
        manager?.setRevenueListener(listener)
    }

    private fun createManager(listener: CloudXAdViewListener?): AdViewManager? {
        val sdkContext = CXSdk.instance.sdkContext
            ?: return fail(listener, CloudXErrorCode.NOT_INITIALIZED.toCloudXError("CloudX is not initialized"))
        val adUnit = sdkContext.config.adUnits[adUnitId]?.takeIf { it.format == adFormat.name }
            ?: return fail(listener, CloudXErrorCode.INVALID_AD_UNIT.toCloudXError("No ${adFormat.name} ad unit $adUnitId in the config"))
        return BannerManagerFactory(
            context = context,
            appKey = sdkContext.appKey,
            config = sdkContext.config,
            adapterFactories = AdapterFactories(),
            sessionMetricsTracker = SessionMetricsTracker(),
            eventTelemetryTracker = sdkContext.eventTelemetryTracker,
            metricsTelemetryTracker = sdkContext.metricsTelemetryTracker,
            bidSignalsProvider = BidSignalsProvider(context.applicationContext),
            neftaService = sdkContext.neftaService,
        ).createAdViewManager(
            adUnit = adUnit,
            adFormat = adFormat,
            adViewContainer = container,
            bannerVisibility = visibility,
            refreshSeconds = sdkContext.config.refreshIntervalSeconds.toInt().takeIf { it > 0 } ?: DEFAULT_REFRESH_SECONDS,
        ) { emptyMap() }
    }

    /** Reported after setListener returns, as every load result is. */
    private fun fail(listener: CloudXAdViewListener?, error: CloudXError): AdViewManager? {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoadFailed(adUnitId, error) }
        return null
    }

    override fun destroy() {
        manager?.destroy()
        manager = null
        revenueListener = null
    }

    private companion object {
        const val DEFAULT_REFRESH_SECONDS = 30
    }
}
