/*
 * Adapts a BidMachine InterstitialAd to the InterstitialAdapter base class. onLoad creates the ad,
 * attaches the shared listener and loads it with the injected request; isReady asks the ad whether
 * it can show, and onShowed displays it. The listener logs each BidMachine callback and maps it
 * onto loadListener or showListener, carrying load results and the show lifecycle back to the
 * mediation core. The ad field is filled only by onLoad, so isReady and onShowed have nothing to
 * act on before it runs; onDestroy releases both request and ad.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.getStackCategory

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

internal class StackInterstitialAdapter(
    private val interstitialRequest: InterstitialRequest,
    applicationContext: Context
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs; every later use goes through a safe call.
     */
    private var interstitialAd: InterstitialAd? = null
    private val context = applicationContext

    private val listener = object : InterstitialListener {
        override fun onAdLoaded(interstitial: InterstitialAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onLoaded"
            }

            // creativeId is read from the request's auction result and is null when absent.
            loadListener?.onLoaded(interstitialRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(interstitial: InterstitialAd, error: BMError) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onFailedToLoad: Interstitial ${error.code}-${error.message}"
            }

            // The BidMachine error code and message are carried over unchanged as RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.code,
                    cause = error.message
                )
            )
        }

        override fun onAdShowFailed(interstitial: InterstitialAd, error: BMError) {
            XMediatorLogger.error(Category.getStackCategory()) {
                "onFailedToShow: Interstitial ${error.code}-${error.message}"
            }

            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = error.code,
                    description = error.message
                )
            )
        }

        override fun onAdImpression(interstitial: InterstitialAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onNetworkImpression"
            }

            // The impression callback is the only place onShowed is sent, and it always comes just
            // before onNetworkImpression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(interstitial: InterstitialAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onClicked"
            }

            showListener?.onClicked()
        }

        override fun onAdExpired(interstitial: InterstitialAd) {
            XMediatorLogger.warning(Category.getStackCategory()) {
                "onAdExpired: ${interstitialRequest.auctionResult?.creativeFormat}-${interstitialRequest.auctionResult?.id}"
            }

            // Expiry is reported as a show failure with description "expired" and no code, whereas
            // the banner adapter only logs it.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    description = "expired"
                )
            )
        }

        // finished is ignored: every close, completed or not, becomes onDismissed.
        override fun onAdClosed(interstitial: InterstitialAd, finished: Boolean) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onDismissed"
            }

            showListener?.onDismissed()
        }
    }

    // region Adapter
    override fun onDestroy() {
        interstitialRequest.destroy()
        interstitialAd?.destroy()
    }

    override fun isReady(): Boolean {
        // False both before onLoad and when the loaded ad reports it cannot show.
        return interstitialAd?.canShow() ?: false
    }
    // endregion

    // region InterstitialAdapter
    override fun onLoad() {
        // A new ad object per load; the listener is attached before load so its callbacks are
        // received.
        val ad = InterstitialAd(context)
        interstitialAd = ad
        ad.setListener(listener)
        ad.load(interstitialRequest)
    }

    /**
     * activity is unused: show() runs on the stored ad and does nothing if onLoad never created
     * one.
     */
    override fun onShowed(activity: Activity) {
        interstitialAd?.show()
    }
    // endregion
}
