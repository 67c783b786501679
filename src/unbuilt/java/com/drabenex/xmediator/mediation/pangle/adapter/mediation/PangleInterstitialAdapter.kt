/*
 * Wraps a Pangle interstitial ad so it fits the mediation InterstitialAdapter contract. onLoad
 * asks the Pangle SDK for an ad for the placement id. The load listener then either stores the
 * returned ad and reports success, or reports a RequestFailed error carrying Pangle's code and
 * message. The stored ad is the only state: it makes isReady true, onShowed displays it with a
 * fresh interaction listener that relays shown, clicked and dismissed events, and onDestroy drops
 * it. onShowed has an effect only after a successful load.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal class PangleInterstitialAdapter(private val loadParams: PangleLoadParams) : InterstitialAdapter() {

    private val adType = "Interstitial"

    /**
     * Set only by a successful load callback and cleared by onDestroy; a later successful load
     * replaces the earlier ad.
     */
    private var ad: PAGInterstitialAd? = null

    override fun isReady(): Boolean =
        ad != null

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onDestroy" }
        // Detaches the interaction listener before the reference is dropped, so the ad no longer
        // holds callbacks into this adapter.
        ad?.setAdInteractionListener(null)
        ad = null
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onLoad" }
        val adRequest = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(
            loadParams.placementId,
            adRequest,
            makeLoadListener()
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onShowed" }
        // With no loaded ad this does nothing, so no show event ever reaches showListener.
        ad?.let {
            // The listener is attached just before show, so the shown, clicked and dismissed
            // events from this display are routed to showListener.
            it.setAdInteractionListener(makeInteractionListener())
            it.show(activity)
        }
    }

    private fun makeInteractionListener(): PAGInterstitialAdInteractionListener =
        object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdShowed" }
                this@PangleInterstitialAdapter.showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdClicked" }
                this@PangleInterstitialAdapter.showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdDismissed" }
                this@PangleInterstitialAdapter.showListener?.onDismissed()
            }
        }

    private fun makeLoadListener(): PAGInterstitialAdLoadListener =
        object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(loadedAd: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangleCategory) { "$adType: onAdLoaded" }
                this@PangleInterstitialAdapter.loadListener?.onLoaded()
                ad = loadedAd
            }

            override fun onError(code: Int, message: String?) {
                // Pangle's code and its possibly null message go into the error unchanged; the ad
                // field is left as it was.
                this@PangleInterstitialAdapter.loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        code,
                        adapterErrorMessage = message
                    )
                )
                XMediatorLogger.warning(Category.pangleCategory) {
                    "Interstitial: load fail Code: $code Message: $message"
                }
            }
        }

}
