/*
 * Wraps an already loaded Pangle banner as a BannerAdapter. load reports the win at the ad's own
 * price, tells loadListener the ad is ready, then attaches an interaction listener and exposes the
 * ad's bannerView through view. Clicks and dismissals are forwarded to showListener, while showing
 * is only logged. destroy releases the Pangle ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory

internal class PangleBannerC2SRender(
    private var bannerAd: PAGBannerAd
) : BannerAdapter {
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    /**
     * Left false; this class never assigns it.
     */
    override var networkImpressionAware: Boolean = false
    private val logTag = "Banner"

    override fun destroy() {
        bannerAd.destroy()
    }

    override fun load() {
        // Null when the "price" entry is missing or is not a Double, and that null is passed
        // straight to win.
        val ecpm = bannerAd.getMediaExtraInfo()["price"] as? Double
        bannerAd.win(ecpm)
        loadListener?.onLoaded()

        bannerAd.setAdInteractionListener(createInteractionListener())
        // view stays null until load has run.
        this.view = bannerAd.bannerView
    }

    private fun createInteractionListener(): PAGBannerAdInteractionListener {
        return object : PAGBannerAdInteractionListener {
            /**
             * Only logs; showListener is not told about banner impressions here.
             */
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onAdShowed" }
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onAdDismissed" }
                showListener?.onDismissed()
            }

        }
    }
}
