/*
 * Wraps a network AdView as a banner adapter for the mediation core. load creates the view,
 * publishes it through view, and starts a request whose config attaches one shared listener plus
 * the bid payload when one is present. That listener relays load success and failure to
 * loadListener and clicks and impressions to showListener, so both listeners must be set before
 * load or those events are dropped. destroy releases the AdView, and every step is logged with the
 * placement id.
 */
package com.drabenex.xmediator.mediation.facebook

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.getFacebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

class FacebookBannerAdapter(
    applicationContext: Context,
    private val params: FacebookLoadParams,
) : BannerAdapter {

    override var view: View? = null
    private val context: Context = applicationContext
    private var adView: AdView? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Set to true because impressions are forwarded from onLoggingImpression through showListener.
     */
    override var networkImpressionAware = true

    override fun load() {
        XMediatorLogger.debug(Category.getFacebook()) { loadMessage() }
        adView = AdView(context, params.placementId, params.payload)
        // view is assigned before loading, so the caller can read it as soon as load returns,
        // before onAdLoaded fires.
        view = adView
        // The payload goes both to the AdView constructor and to withBid in the load config.
        adView?.let { it.loadAd(buildLoadConfig(it, params.payload)) }
    }


    override fun destroy() {
        XMediatorLogger.debug(Category.getFacebook()) { destroyMessage() }
        // Without a prior load, adView is null and nothing is destroyed; neither adView nor view
        // is reset afterwards.
        adView?.destroy()
    }

    private fun buildLoadConfig(adView: AdView, payload: String?): AdView.AdViewLoadConfig {
        XMediatorLogger.debug(Category.getFacebook()) { buildLoadMessage(payload) }
        return adView.buildLoadAdConfig()
            .withAdListener(adListener)
            .apply { payload?.let { withBid(it) } }
            .build()
    }


    /**
     * Although declared after load, this is initialised when the instance is constructed, so it
     * already exists when load uses it.
     */
    private val adListener = object : AdListener {

        override fun onAdClicked(ad: Ad?) {
            XMediatorLogger.debug(Category.getFacebook()) { clickedMessage() }
            showListener?.onClicked()
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.getFacebook()) { loadedMessage() }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onError(ad: Ad?, error: AdError) {
            XMediatorLogger.info(Category.getFacebook()) {
                errorMessage(error)
            }
            // A failure becomes RequestFailed carrying the network error code; the error message
            // only reaches the log.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
        }

        override fun onLoggingImpression(ad: Ad?) {
            XMediatorLogger.debug(Category.getFacebook()) { impressionMessage() }
            showListener?.onNetworkImpression()
        }
    }

    private fun destroyMessage(): String = "Banner call destroy placement ${params.placementId}"

    private fun loadMessage(): String = "Banner call load placement ${params.placementId}"

    private fun buildLoadMessage(payload: String?): String =
        "Banner buildLoadAdConfig placement ${params.placementId} with payload $payload"

    private fun clickedMessage(): String = "Banner onAdClicked placement ${params.placementId}"

    private fun loadedMessage(): String = "Banner onAdLoaded placement ${params.placementId}"

    private fun errorMessage(error: AdError): String =
        "Banner onError placement ${params.placementId} with " +
                "${error.errorCode}/${error.errorMessage}"

    private fun impressionMessage(): String =
        "Banner onLoggingImpression placement ${params.placementId}"
}
