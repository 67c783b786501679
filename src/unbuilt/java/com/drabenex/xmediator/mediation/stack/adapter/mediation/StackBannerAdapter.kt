/*
 * Wraps a BidMachine BannerView so the mediation core can load, display and release a banner
 * through BannerAdapter. load builds the view, publishes it through view and registers a private
 * BannerListener before requesting the ad with the injected BannerRequest. That listener logs each
 * BidMachine callback and forwards it to loadListener or showListener, so these must be set before
 * load for results to be heard. destroy releases the request and the view.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.getStackCategory

import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

internal class StackBannerAdapter(
    private val bannerRequest: BannerRequest,
    applicationContext: Context
) : BannerAdapter {

    /**
     * Rebuilt on every load and kept so destroy can release the native view.
     */
    private var bannerView: BannerView? = null
    private val context = applicationContext

    // region BannerAdapter
    override var view: View? = null

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    /**
     * Set to true; impressions reach the host through onAdImpression calling
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware = true
    // endregion

    // region Adapter
    override fun load() {
        // A new view is built on each load and exposed through view before the request starts, so
        // the host can attach it.
        bannerView = BannerView(context)
        view = bannerView
        bannerView?.apply {
            // Registering before load means no callback is missed; listener is declared below but
            // is already set, since property initializers run at construction.
            setListener(listener)
            load(bannerRequest)
        }
    }

    override fun destroy() {
        bannerRequest.destroy()
        bannerView?.destroy()
        // view is cleared so the host stops holding the released view.
        view = null
    }
    // endregion

    private val listener = object : BannerListener {
        // region BannerListener
        override fun onAdLoaded(banner: BannerView) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onLoaded"
            }

            // creativeId comes from the request's auction result and is null when there is none.
            loadListener?.onLoaded(bannerRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(banner: BannerView, error: BMError) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onFailedToLoad: Banner ${error.code}-${error.message}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.code,
                    cause = error.message
                )
            )
        }

        override fun onAdShowFailed(banner: BannerView, error: BMError) {
            XMediatorLogger.error(Category.getStackCategory()) {
                "onFailedToShow: Banner ${error.code}-${error.message}"
            }

            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = error.code,
                    description = error.message
                )
            )
        }

        // Banner impressions send only onNetworkImpression, never onShowed.
        override fun onAdImpression(banner: BannerView) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onNetworkImpression"
            }

            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(banner: BannerView) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onClicked"
            }

            showListener?.onClicked()
        }

        // Expiry is only logged; neither listener is told.
        override fun onAdExpired(banner: BannerView) {
            XMediatorLogger.warning(Category.getStackCategory()) {
                "onAdExpired: ${bannerRequest.auctionResult?.creativeFormat}-${bannerRequest.auctionResult?.id}"
            }
        }
        // endregion
    }
}
