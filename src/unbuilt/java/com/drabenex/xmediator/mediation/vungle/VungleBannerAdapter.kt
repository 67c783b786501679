/*
 * Adapts a Vungle BannerAd to the mediation BannerAdapter contract. load builds the banner with a
 * chosen context, the placement id and a mapped size, attaches one shared listener, and loads the
 * ad markup. That listener turns SDK callbacks into calls on loadListener and showListener, and on
 * a successful load it publishes the banner view through view. destroy finishes the ad and clears
 * the listener, the ad and the view. Listeners are read when each callback fires, so they must be
 * set before the events arrive.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.toLoggerCategory
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override fun load() {
        // Each call creates a new BannerAd and stores it in bannerAd, which onAdLoaded and destroy
        // read later.
        bannerAd = BannerAd(
            resolveContext(),
            loadParams.placementId,
            toBannerAdSize()
        ).apply {
            // The listener is attached before load is called so that the load result reaches
            // bannerListener.
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
    }

    /**
     * When useApplicationContextForBanner is set, the application is always used and the choice is
     * logged. Otherwise the activity is preferred, and the application is a silent fallback once
     * the activity has been collected.
     */
    private fun resolveContext(): Context {
        return if (loadParams.useApplicationContextForBanner) {
            XMediatorLogger.debug(Category.toLoggerCategory()) { contextFallbackMessage() }
            application
        } else {
            activityWeakReference.get() ?: application
        }
    }

    private fun contextFallbackMessage(): String = "Using application context to load banner ad."

    /**
     * Any size other than Phone, Tablet or Mrec falls back to the standard BANNER size.
     */
    fun toBannerAdSize(): BannerAdSize =
        when (bannerSize) {
            BannerSize.Phone -> BannerAdSize.BANNER
            BannerSize.Tablet -> BannerAdSize.BANNER_LEADERBOARD
            BannerSize.Mrec -> BannerAdSize.VUNGLE_MREC
            else -> BannerAdSize.BANNER
        }

    override var loadListener: LoadableListener? = null
    /**
     * view stays null until onAdLoaded sets it from the loaded banner, and destroy clears it
     * again.
     */
    override var view: View? = null

    override var showListener: AdapterShowListener? = null
    private var bannerAd: BannerAd? = null

    /**
     * The ad is finished and its listener detached before the reference is dropped, so that ad's
     * later callbacks are not routed to loadListener or showListener.
     */
    override fun destroy() {
        bannerAd?.finishAd()
        bannerAd?.setAdListener(null)
        bannerAd = null
        view = null
    }

    /**
     * Always true here; onAdImpression forwards each SDK impression to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware = true

    /**
     * One listener instance is shared by every BannerAd this adapter creates. It reads the current
     * loadListener, showListener and bannerAd when each callback fires, and does nothing when the
     * target listener is null.
     */
    private val bannerListener = object : BannerAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.toLoggerCategory()) { clickedMessage(baseAd) }
            showListener?.onClicked()
        }

        // The SDK's ad-end event is reported to the mediation layer as a dismissal.
        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.toLoggerCategory()) { dismissedMessage(baseAd) }
            showListener?.onDismissed()
        }

        // Load failures keep the Vungle error code and errorMessage in RequestFailed, and they are
        // logged at info level rather than error.
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.toLoggerCategory()) { loadErrorMessage(adError) }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adError.code,
                    errorMessage = adError.errorMessage
                )
            )
        }

        // The show error carries localizedMessage rather than errorMessage, while the log line
        // still prints errorMessage.
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.toLoggerCategory()) { showErrorMessage(adError) }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(adError.code, adError.localizedMessage)
            )
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.toLoggerCategory()) { networkImpressionMessage(baseAd) }
            showListener?.onNetworkImpression()
        }

        // Leaving the application, like ad start below, is only logged and never forwarded to a
        // listener.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.toLoggerCategory()) { leftApplicationMessage(baseAd) }
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.toLoggerCategory()) { loadedMessage(baseAd) }
            // The view comes from bannerAd rather than from the callback's baseAd, so it belongs
            // to the most recently created banner. loadListener then receives that banner's
            // creative id, which may be null.
            view = bannerAd?.bannerView
            loadListener?.onLoaded(bannerAd?.creativeId)
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.toLoggerCategory()) { shownMessage(baseAd) }
        }

        private fun loadedMessage(baseAd: BaseAd): String =
            "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"

        private fun loadErrorMessage(adError: VungleError): String =
            "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun clickedMessage(baseAd: BaseAd): String =
            "Banner.OnClicked for: ${baseAd.placementId}"

        private fun shownMessage(baseAd: BaseAd): String =
            "Banner.OnShowed for: ${baseAd.placementId}"

        private fun showErrorMessage(adError: VungleError): String =
            "Banner.ShowOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun networkImpressionMessage(baseAd: BaseAd): String =
            "Banner.OnNetworkImpression for: ${baseAd.placementId}"

        private fun dismissedMessage(baseAd: BaseAd): String =
            "Banner.OnDismissed for: ${baseAd.placementId}"

        private fun leftApplicationMessage(baseAd: BaseAd): String =
            "Banner.OnLeftApplication for: ${baseAd.placementId}"
    }
}
