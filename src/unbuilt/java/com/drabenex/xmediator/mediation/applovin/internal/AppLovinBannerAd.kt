/*
 * Adapts an AppLovin MAX banner view to the Loadable, Embeddable and Expirable contracts.
 * startBannerLoad builds the view (a fixed MAX format, or an anchored adaptive configuration for
 * adaptive sizes), wires one AdViewListener as both ad and revenue listener, applies placement,
 * refresh and extra parameters, exposes the view, registers it with the ad-quality monitor and
 * then loads. SDK callbacks reach the adapter through a weak reference and are routed to
 * bannerLoadListener, showListener or the expiration handler. AppLovinAdView reports attach,
 * detach and visibility changes back through updateAutoRefresh, so refresh can pause while the
 * banner is hidden. destroy unhooks the view and clears every listener; load does nothing unless
 * startBannerLoad has created adView.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * placement stays mutable so updatePlacement can change it; the three Boolean flags are read only
 * while starting the load and inside updateAutoRefresh.
 */
internal class AppLovinBannerAd(
    val adUnitId: String,
    private var placement: String?,
    val bannerSize: BannerSize,
    val logTag: Category,
    private val localExtras: Map<String, Any?>,
    val autoStartRefresh: Boolean,
    val visibilityRefresh: Boolean,
    val disableAutoRetries: Boolean,
    val context: Context,
    val extras: Map<String, String>,
) : Loadable, Embeddable, Expirable {

    /**
     * Receives the load outcome; an ad that MAX loads but isInvalid flags is reported through
     * onLoadFailed, not onAdLoaded.
     */
    internal interface BannerLoadListener {
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
        fun onAdLoaded(ad: MaxAd)
    }

    /**
     * Holds the adapter weakly, so every callback first resolves it and returns silently once the
     * adapter is gone.
     */
    class AdViewListener(
        private val ref: WeakAdapterRef<AppLovinBannerAd>,
        private val logTag: Category,
    ) : MaxAdViewAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {

        override fun onAdClicked(ad: MaxAd) {
            val adapter = ref.resolveAdapter(logTag, "onAdClicked") ?: return
            XMediatorLogger.debug(adapter.logTag) { adapter.bidDescription() + " onAdClicked" }
            adapter.showListener?.onClicked()
        }

        override fun onAdCollapsed(ad: MaxAd) {
            val adapter = ref.resolveAdapter(logTag, "onAdCollapsed") ?: return
            XMediatorLogger.debug(adapter.logTag) { adapter.bidDescription() + " onAdCollapsed" }
        }

        /**
         * The MAX error code and message are passed on unchanged inside
         * AdapterShowError.ShowFailed.
         */
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            val adapter = ref.resolveAdapter(logTag, "onAdDisplayFailed") ?: return
            XMediatorLogger.error(adapter.logTag) { adapter.bidDescription() + " onAdDisplayFailed with error: ${error.info}" }
            adapter.showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        /**
         * Nothing is forwarded here; impressions reach showListener through onAdRevenuePaid.
         */
        override fun onAdDisplayed(ad: MaxAd) {
        }

        override fun onAdExpanded(ad: MaxAd) {
            val adapter = ref.resolveAdapter(logTag, "onAdExpanded") ?: return
            XMediatorLogger.debug(adapter.logTag) { adapter.bidDescription() + " onAdExpanded" }
        }

        override fun onAdHidden(ad: MaxAd) {

        }

        /**
         * The MAX waterfall is logged under its own category, and the mediated network's error
         * message travels with the code and message.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            val adapter = ref.resolveAdapter(logTag, "onAdLoadFailed") ?: return
            XMediatorLogger.info(adapter.logTag) { adapter.bidDescription() + " onAdLoadFailed with error: ${error.info}" }
            XMediatorLogger.info(Category.appLovinWaterfall) { "Failed: ${error.waterfall}" }
            adapter.bannerLoadListener?.onLoadFailed(
                AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
            )
        }

        override fun onAdLoaded(ad: MaxAd) {
            val adapter = ref.resolveAdapter(logTag, "onAdLoaded") ?: return
            // A loaded but invalid ad becomes a load failure with code 100301 and message
            // invalid_ad, so the caller never receives it.
            if (ad.isInvalid()) {
                XMediatorLogger.error(adapter.logTag) {
                    adapter.bidDescription() + " - onAdLoaded but ad is invalid. AdUnitId ${adapter.adUnitId} - Waterfall ${ad.waterfall} - Ad Info ${ad.adInfo}"
                }
                adapter.bannerLoadListener?.onLoadFailed(
                    AdapterLoadError.RequestFailed(100301, "invalid_ad")
                )
            } else {
                XMediatorLogger.info(adapter.logTag) { adapter.bidDescription() + " - Loaded  with bidInfo: ${ad.adInfo}" }
                XMediatorLogger.info(Category.appLovinWaterfall) { "Load: ${ad.waterfall}" }
                adapter.bannerLoadListener?.onAdLoaded(ad)
            }
        }

        /**
         * The impression carries the revenue from impressionRevenue plus the serving network's
         * name under reported_sub_network.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            val adapter = ref.resolveAdapter(logTag, "onAdRevenuePaid") ?: return
            XMediatorLogger.info(adapter.logTag) {
                adapter.bidDescription() + " - onAdRevenuePaid  with bidInfo: ${ad.adInfo}"
            }
            val revenuePaidExtras = mapOf<String, Any?>("reported_sub_network" to ad.networkName)
            adapter.showListener?.onNetworkImpression(AdapterImpressionInfo(ad.impressionRevenue(), revenuePaidExtras))
        }

        /**
         * Ad-quality blocking is turned into an expiration of type BlockedByAdQuality carrying the
         * block reason and its extras.
         */
        override fun onAdBlocked(adInfo: AdQualityAdInfo, blockReason: AdQualityAdBlockedInfo) {
            val adapter = ref.resolveAdapter(logTag, "onAdBlocked") ?: return
            XMediatorLogger.info(adapter.logTag) {
                adapter.bidDescription() +
                    " onAdBlocked for adUnit: ${adInfo.adUnitId}. Info: $blockReason"
            }
            val expirationHandler = adapter.expirationHandler
            val expirationInfo = AdapterExpirationInfo(
                ExpirationReason.BlockedByAdQuality(blockReason.reason),
                blockReason.extras?.toMap()
            )
            val expirationListener = expirationHandler.listener
            if (expirationListener == null) {
                // No listener yet: keep the info for later
                expirationHandler.pendingInfo = expirationInfo
                return
            }
            expirationListener.onExpired(expirationInfo)
        }
    }

    /**
     * MaxAdView subclass that feeds window and visibility changes to owner; owner is null until
     * startBannerLoad sets it and again after destroy, so those events are ignored then.
     */
    internal class AppLovinAdView : MaxAdView {

        constructor(adUnitId: String, adFormat: MaxAdFormat) : super(adUnitId, adFormat)
        constructor(adUnitId: String, adViewConfiguration: MaxAdViewConfiguration) : super(adUnitId, adViewConfiguration)

        var owner: AppLovinBannerAd? = null

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            owner?.updateAutoRefresh(true)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            owner?.updateAutoRefresh(false)
        }

        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            // VISIBLE maps to true; INVISIBLE and GONE both map to false and pause refresh.
            owner?.updateAutoRefresh(visibility == View.VISIBLE)
        }
    }


    /**
     * Set by startBannerLoad and cleared by destroy; load results are dropped while it is null.
     */
    var bannerLoadListener: BannerLoadListener? = null

    var adView: AppLovinAdView? = null

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = true
    /**
     * Delegates to expirationHandler, so this property and onAdBlocked share one listener slot.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHandler.listener
        set(value) { expirationHandler.listener = value }

    val expirationHandler = ExpirationHandler()

    /**
     * For adUnitId "abc" this returns "bid id:  abc ad type: Banner", which prefixes every log
     * line of this adapter.
     */
    fun bidDescription(): String {
        return "bid id:  ${adUnitId} ad type: Banner"
    }

    fun startBannerLoad(listener: BannerLoadListener) {
        this.bannerLoadListener = listener
        val adViewListener =
            AdViewListener(
                ref = if (FeatureFlags.listenerCleanupEnabled) WeakAdapterRef(adapter = this) else WeakAdapterRef(ref = WeakReference(this)),
                logTag = logTag
            )

        // Mrec becomes MREC, Tablet becomes LEADER and Phone becomes BANNER; Adaptive yields null
        // to select the adaptive branch, and any other size falls back to BANNER.
        val format = when (bannerSize) {
            BannerSize.Mrec -> MaxAdFormat.MREC
            BannerSize.Tablet -> MaxAdFormat.LEADER
            BannerSize.Phone -> MaxAdFormat.BANNER
            is BannerSize.Adaptive -> null
            else -> MaxAdFormat.BANNER
        }

        val adView: AppLovinAdView

        if (format != null) {
            adView = AppLovinAdView(adUnitId, format)
        } else {
            // With a maxWidth, the height comes from the width-based overload and the width is
            // that value converted to pixels, e.g. 320 dp at density 2 gives 640 px. Without one,
            // the context-only overload sets the height and the width is MATCH_PARENT.
            val maxWidth = bannerSize.maxWidth

            val heightDp = if (maxWidth != null) {
                MaxAdFormat.BANNER.getAdaptiveSize(maxWidth, context).height
            } else {
                MaxAdFormat.BANNER.getAdaptiveSize(context).height
            }

            val heightPx = AppLovinSdkUtils.dpToPx(context, heightDp)

            val widthPx = if (maxWidth != null) {
                AppLovinSdkUtils.dpToPx(context, maxWidth)
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }

            // An anchored adaptive configuration is used; the adaptive width is set only when
            // maxWidth is known.
            val config: MaxAdViewConfiguration = MaxAdViewConfiguration.builder()
                .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                .apply {
                    maxWidth?.let { setAdaptiveWidth(it) }
                }
                .build()

            adView = AppLovinAdView(adUnitId, config)
            adView.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        }

        // One listener object serves ad and revenue events; placement is applied only when
        // non-null.
        adView.setListener(adViewListener)
        adView.setRevenueListener(adViewListener)
        placement?.let(adView::setPlacement)

        this.adView = adView

        if (disableAutoRetries) {
            XMediatorLogger.debug(logTag) { "${bidDescription()} - disable auto retry" }
            this.adView?.setExtraParameter("disable_auto_retries", "true")
        }

        this.adView?.let { adView ->

            if (visibilityRefresh) {
                adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                updateAutoRefresh(false)
            } else if (!autoStartRefresh) {
                adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                stopRefresh()
            }
            // owner is assigned after the refresh setup, so attach or visibility events can only
            // reach updateAutoRefresh from here on.
            adView.owner = this
        }
        // Caller extras are applied after the built-in keys, so a repeated key ends with the
        // caller's value as the last one set.
        extras.forEach { (key, value) ->

            this.adView?.setExtraParameter(key, value)
        }

        // Exposing adView as view lets the embedding side place the banner.
        view = this.adView

        val adQualityInfo =
            AdQualityAdInfo(
                adView,
                adView.adUnitId,
                AdType.BANNER,
                AdQualityMediation.MAX
            )

        // monitor may return null, in which case no ad-quality monitoring is started; the listener
        // fills both listener roles.
        AdQualityServiceProvider.service.monitor(adQualityInfo)
            ?.start(
                adViewListener,
                adViewListener
            )

        // Loading comes last, so listeners, placement and every parameter are in place before the
        // request.
        load()
    }

    /**
     * owner is cleared and the listeners removed before the view is destroyed, so later view or
     * SDK events no longer reach this adapter; afterwards load does nothing because adView is
     * null.
     */
    override fun destroy() {
        adView?.apply {
            owner = null
            setListener(null)
            setRevenueListener(null)
            stopAutoRefresh()
            destroy()
        }

        bannerLoadListener = null
        showListener = null
        expirationHandler.listener = null
        view = null
        adView = null
    }

    /**
     * The stored placement is applied when startBannerLoad builds the view; after that, the change
     * goes straight to the existing view.
     */
    fun updatePlacement(placement: String?) {
        XMediatorLogger.info(logTag) { "${bidDescription()} - updateAdSpace: $placement" }
        this.placement = placement
        adView?.setPlacement(placement)
    }

    /**
     * Acts only with visibilityRefresh: visible with autoStartRefresh starts refresh, not visible
     * stops it, and visible without autoStartRefresh leaves refresh stopped.
     */
    fun updateAutoRefresh(visible: Boolean) {
        if (visibilityRefresh) {
            if (autoStartRefresh && visible) {
                startRefresh()
            } else if (!visible) {
                stopRefresh()
            }
        }
    }

    fun startRefresh() {
        XMediatorLogger.debug(logTag) { "${bidDescription()} - start autorefresh" }
        adView?.startAutoRefresh()
    }

    fun stopRefresh() {
        XMediatorLogger.debug(logTag) { "${bidDescription()} - stop autorefresh" }
        adView?.stopAutoRefresh()
    }

    /**
     * Local extras are applied again before each load; with no adView, both steps do nothing.
     */
    override fun load() {
        localExtras.forEach { (key, value) ->
            adView?.setLocalExtraParameter(key, value)
        }
        adView?.loadAd()
    }
}
