/*
 * Wraps an already loaded Pangle interstitial as an InterstitialAdapter. onLoad reports the win at
 * the ad's price and signals loaded right away, without any further network request. onShowed
 * attaches an interaction listener and then shows the ad; that listener forwards shown, clicked
 * and dismissed events to showListener. onDestroy only detaches the listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory

internal class PangleInterstitialC2SRender(
    private var interstitialAd: PAGInterstitialAd
) : InterstitialAdapter() {

    private val logTag = "Interstitial"

    /**
     * Always true, whether or not the ad has already been shown.
     */
    override fun isReady(): Boolean = true

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onDestroy" }
        // Only the listener is cleared; the Pangle ad object itself is not destroyed here.
        interstitialAd.setAdInteractionListener(null)
    }

    override fun onLoad() {
        // Null if "price" is missing or is not a Double, and that null goes straight to win.
        val ecpm = interstitialAd.getMediaExtraInfo()["price"] as? Double
        interstitialAd.win(ecpm)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is attached before show, so callbacks fired while the ad is showing reach
        // showListener.
        interstitialAd.setAdInteractionListener(createInteractionListener())
        interstitialAd.show(activity)
    }

    private fun createInteractionListener(): PAGInterstitialAdInteractionListener {
        return object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onAdShowed" }
                showListener?.onShowed()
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
