/*
 * Shows a banner for an APS bid response that has already been obtained. load builds a DTBAdView
 * with an inner listener, feeds it the bid info taken from the stored response, and publishes the
 * view for the host to attach. The SDK then reports progress through BannerListener, which turns
 * load outcomes into loadListener calls and display events into showListener calls, so both
 * listeners must be set before the SDK calls back. Every log line carries the same bid
 * description, computed once at construction.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import com.drabenex.xmediator.mediation.aps.utils.describeBid

internal class ApsBannerAdapter(
    private val context: Context,
    private val dtbAdResponse: DTBAdResponse,
    private val slotId: String?,
) : BannerAdapter {

    /**
     * Stays null until load runs; destroy checks it before releasing the native view.
     */
    private var adView: DTBAdView? = null
    /**
     * Once load has run, this points to the same object as adView; before that the host gets null.
     */
    override var view: View? = null

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    /**
     * True because onImpressionFired forwards the SDK's own impression through
     * onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Computed once, eagerly, and tagged as an MRAID bid; a null slotId is replaced here rather
     * than passed on.
     */
    private val extras = dtbAdResponse.describeBid(slotId ?: "", BidType.MRAID)

    override fun destroy() {
        // The native view is released only when the network-wide switch is on and load has created
        // a view.
        if (XMediatorApsMediationNetwork.isBannerDestroyEnabled() && adView != null) {
            adView?.destroy()
        }
        // Logged on every call, even when the native destroy was skipped.
        XMediatorLogger.debug(Category.apsCategory) { destroyMessage() }
    }

    override fun load() {
        XMediatorLogger.debug(Category.apsCategory) { loadMessage() }
        // Each call creates a fresh view and listener, so calling load again replaces both adView
        // and view.
        adView = DTBAdView(context, BannerListener())
        // Bid info comes from the response given at construction, so repeated loads fetch the same
        // bid.
        val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
        adView?.apply {
            fetchAd(bidInfo)

            // Wrap-content params let the container size itself to the creative instead of
            // stretching it.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }

        // Published only after the fetch has started and the layout params are set.
        view = adView
    }

    inner class BannerListener : DTBAdBannerListener {
        override fun onAdClosed(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { closedMessage() }
            showListener?.onDismissed()
        }

        override fun onAdOpen(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { openMessage() }
            showListener?.onShowed()
        }

        override fun onImpressionFired(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { impressionMessage() }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { clickedMessage() }
            showListener?.onClicked()
        }

        /**
         * The callback carries no SDK error detail, so the failure is reported with a fixed code
         * of 0.
         */
        override fun onAdFailed(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { failedMessage() }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(0)
            )
        }

        /**
         * Logged only, because no listener method matches leaving the app.
         */
        override fun onAdLeftApplication(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { leftApplicationMessage() }
        }

        override fun onAdLoaded(view: View) {
            XMediatorLogger.debug(Category.apsCategory) { loadedMessage() }
            loadListener?.onLoaded()
        }
    }

    private fun destroyMessage() = "ApsBannerAdapter:destroy -> $extras"

    private fun loadMessage() = "ApsBannerAdapter:load -> $extras"

    private fun closedMessage() = "ApsBannerAdapter:onAdClosed -> $extras"

    private fun openMessage() = "ApsBannerAdapter:onAdOpen -> $extras"

    private fun impressionMessage() = "ApsBannerAdapter:onImpressionFired -> $extras"

    private fun clickedMessage() = "ApsBannerAdapter:onAdClicked -> $extras"

    private fun failedMessage() = "ApsBannerAdapter:onAdFailed -> $extras"

    private fun leftApplicationMessage() = "ApsBannerAdapter:onAdLeftApplication -> $extras"

    private fun loadedMessage() = "ApsBannerAdapter:onAdLoaded -> $extras"
}
