/*
 * Requests a Pangle interstitial bid for one bid slot and exposes the outcome as a suspending
 * call. getBids suspends through wrapCallback, which hands a SafeContinuation to loadAd. loadAd
 * starts a default PAGInterstitialRequest under the slot's bidID. The listener from
 * createLoadListener then resumes the continuation with either the ad's price and the loaded ad,
 * or a RequestFailed error carrying Pangle's code and message.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory

internal class PangleInterstitialC2SAdapter(
    private val bidSlot: BidSlot
) : BidderAdapter {

    private val logTag = "Interstitial"

    /**
     * Completes only after the Pangle listener resumes the continuation, either on load or on
     * error.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback { safeContinuation ->
        loadAd(safeContinuation)
    }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // The request is built with no options, so bidID is the only value that differs between
        // slots.
        PAGInterstitialAd.loadAd(bidSlot.bidID, PAGInterstitialRequest(), createLoadListener(safeContinuation))
    }

    private fun createLoadListener(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>): PAGInterstitialAdLoadListener {
        return object : PAGInterstitialAdLoadListener {

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangleBiddingCategory) { "$logTag: onAdLoaded" }
                // The safe cast yields null if "price" is missing or is not a Double, which gives
                // a bid with no price; a value of 2.5 is sent as 2.5f.
                val ecpm = ad.getMediaExtraInfo()["price"] as? Double
                continuation.resume(
                    success(
                        BidderAdapterResponse(
                            ecpm?.toFloat(),
                            mapOf("interstitial_request" to ad),
                            bidType = bidSlot.bidType
                        )
                    )
                )
            }

            override fun onError(code: Int, errorMessage: String?) {
                // errorMessage may be null and is stored unchanged as the reason.
                continuation.resume(error(AdapterLoadError.RequestFailed(adapterCode = code, reason = errorMessage)))
                XMediatorLogger.warning(Category.pangleBiddingCategory) { "Interstitial: load fail Code: $code Message: $errorMessage" }
            }
        }
    }

    companion object
}
