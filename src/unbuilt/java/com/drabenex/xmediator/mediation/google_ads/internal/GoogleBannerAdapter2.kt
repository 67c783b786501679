/*
 * Loads a Google Ad Manager banner into an AdManagerAdView and exposes that view to the mediation
 * layer once load() has run. load() builds the view from a context resolved from config, the weak
 * activity reference and the application context. It maps the BannerSize to an AdSize, wires the
 * ad quality listener and the paid-event listener, starts ad quality monitoring and then requests
 * the ad. Paid events flow back through onPaidEvent to the showListener as network impressions.
 * destroy() acts only on the view created by the last load(), and does nothing if load() never
 * ran.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import java.lang.ref.WeakReference
import java.util.Objects

/**
 * Banner adapter backed by an AdManagerAdView.
 * Implements both BannerAdapter and Expirable interfaces.
 */
internal class GoogleBannerAdapter2(
    private val bannerSize: BannerSize,
    private val config: AdConfig2,
    context: Application,
    private val logger: AdLogger,
    private val activityRef: WeakReference<Activity?>
) : BannerAdapter, Expirable {

    /**
     * Held as a plain Context so it can be handed to AdContextResolver.resolve in load().
     */
    private val context = context as Context
    /**
     * Holds the expiration listener, so the expirationListener property reads and writes through
     * it and every assignment goes through update().
     */
    private val expirationHolder = ExpirationHolder()

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.update(value)
        }

    override var view: View? = null
    /**
     * Set to true so callers treat impressions as reported by the network, which onPaidEvent does
     * through onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Null until load() runs, and each load() replaces it with a new view.
     */
    private var adManagerView: AdManagerAdView? = null

    /**
     * One object serves as the view's ad listener and as both callbacks for the ad quality monitor
     * started in load().
     */
    private val adQualityListener = AdQualityListener(this)

    /**
     * Created once, so every load() attaches the same listener instance.
     */
    private val paidEventListener = OnPaidEventListener { onPaidEvent(it) }

    override fun destroy() {
        logger.logDebug { destroyMessage() }
        adManagerView?.destroy()
    }

    private fun destroyMessage(): String = "Adapter destroy() called"

    override fun load() {
        logger.logDebug { loadMessage() }
        val manager = AdManagerAdView(AdContextResolver.resolve(config, activityRef, context))
        this.adManagerView = manager

        // Sizes not listed fall back to the standard banner: for example, Phone gives BANNER,
        // Tablet gives LEADERBOARD, and anything else gives BANNER.
        val admobSize = when (bannerSize) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
        manager.setAdSizes(admobSize)
        manager.adUnitId = config.adUnitId
        manager.adListener = manager.adListener

        // Stops the banner's child views from taking focus when the config asks for it.
        if (config.blockDescendantFocus) {
            manager.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        adManagerView?.adListener = this.adQualityListener
        adManagerView?.onPaidEventListener = this.paidEventListener

        // Objects.requireNonNull throws NullPointerException here if the view has no ad unit id,
        // so config.adUnitId must be non-null before load() reaches this point.
        val info = AdQualityAdInfo(
            manager, Objects.requireNonNull(manager.getAdUnitId()),
            AdType.BANNER, AdQualityMediation.ADMANAGER
        )
        val qualityService = AdQualityServiceProvider.getService()
        // monitor() may return null, in which case no quality monitoring starts but loading still
        // goes ahead.
        val monitor = qualityService.monitor(info)
        monitor?.start(this.adQualityListener, this.adQualityListener)

        val builder = AdManagerAdRequest.Builder()
        // Request params are applied first, then the request agent, then the extras, which can use
        // the activity reference, before the request is built.
        val finalRequest = AdRequestBuilders.applyParams(builder, config.requestParams)
            .setRequestAgent(config.requestAgent)
        val request = AdRequestExtras.addExtras(finalRequest, activityRef, config.extras).build()

        adManagerView?.loadAd(request)
        // The view is published before the ad finishes loading, so callers can read it as soon as
        // load() returns.
        view = adManagerView
    }

    private fun onPaidEvent(value: AdValue) {
        logger.logDebug { paidEventMessage(value) }

        // When impression tracking is disabled, paid events are only logged.
        if (!config.impressionTrackingEnabled) return

        val listener = showListener
        if (listener != null) {
            // valueMicros is a per-impression value in millionths of the currency unit, so
            // dividing by 1000 gives a per-thousand figure; for example, 2,500,000 micros becomes
            // 2500.0.
            val impressionData = AdapterImpressionInfo(
                value.valueMicros / 1000f,
                emptyMap()
            )
            listener.onNetworkImpression(impressionData)
        } else {
            // A paid event that arrives before any showListener is set is dropped, and only a
            // missing-listener log is written.
            logger.logMissingListener("onPaidEvent")
        }
    }

    private fun paidEventMessage(value: AdValue): String =
        "onPaidEvent: currencyCode=" + value.currencyCode +
                ", precisionType=" + value.precisionType +
                ", valueMicros=" + value.valueMicros

    private fun loadMessage(): String = "Adapter load() called"
}
