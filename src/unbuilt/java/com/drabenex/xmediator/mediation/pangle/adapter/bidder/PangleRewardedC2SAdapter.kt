/*
 * Requests a Pangle rewarded ad as a client-side bid for one bid slot and turns the SDK callback
 * into a bid result. getBids hands a SafeContinuation to requestLoad, which starts
 * PAGRewardedAd.loadAd with a listener built by createLoadListener. That listener resumes the same
 * continuation with either a success or an AdapterLoadError. The loaded ad travels onward inside
 * localParams for whatever renders the bid.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory

internal class PangleRewardedC2SAdapter(
    private val bidSlot: BidSlot,
) : BidderAdapter {

    private val adTypeName = "Rewarded"

    /**
     * Bridges the callback-based load into a suspend call; the Either returned is the one the load
     * listener passes to resume.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback {
        requestLoad(it)
    }

    private fun requestLoad(safeContinuation: SafeContinuation<BidderAdapterResponse>) {
        // Each call starts an independent load with a new default request, and bidID is the only
        // slot data sent.
        PAGRewardedAd.loadAd(bidSlot.bidID, PAGRewardedRequest(), createLoadListener(safeContinuation))
    }

    private fun createLoadListener(
        safeContinuation: SafeContinuation<BidderAdapterResponse>
    ): PAGRewardedAdLoadListener = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(ad: PAGRewardedAd) {
            XMediatorLogger.info(Category.pangleBiddingCategory) { "$adTypeName: onAdLoaded" }
            safeContinuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        localParams = mapOf(
                            "rewarded_request" to ad
                        ),
                        type = bidSlot.bidType
                    )
                )
            )
        }

        override fun onError(code: Int, message: String?) {
            // Pangle's numeric code and optional message are passed through unchanged, so a null
            // message gives a null reason.
            safeContinuation.resume(
                error(
                    AdapterLoadError.RequestFailed(
                        adapterCode = code,
                        reason = message
                    )
                )
            )
            XMediatorLogger.warning(Category.pangleBiddingCategory) { "Interstitial: load fail Code: $code Message: $message" }
        }
    }

    companion object
}
