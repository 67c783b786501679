/*
 * Requests a rewarded bid from the BidMachine SDK for the slot's bid ID and returns it as a
 * BidderAdapterResponse. getBids applies consent through Stack, builds a RewardedRequest with the
 * bid ID as its placement ID, and passes the builder to loadAd inside wrapCallback. loadAd
 * attaches a listener and then builds and starts the request. The listener resumes the
 * SafeContinuation with either a success holding the request and price or an AdapterLoadError.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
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
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stackCategory
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackVideoBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    /**
     * Consent is applied first and its return value is discarded. The cast keeps the builder typed
     * as RewardedRequest.Builder so that loadAd accepts it. No content type is set, unlike the
     * interstitial request.
     */
    override suspend fun getBids() =
        Stack.applyConfiguration(consentConfiguration).let { _ ->
            RewardedRequest
                .Builder()
                .setPlacementId(bidSlot.bidID) as RewardedRequest.Builder
        }.let { interstitialRequestBuilder ->
            wrapCallback { safeContinuation ->
                loadAd(
                    interstitialRequestBuilder,
                    safeContinuation
                )
            }
        }

    private fun loadAd(
        rewardedRequestBuilder: RewardedRequest.Builder,
        callback: SafeContinuation
    ) {
        // Setting the listener on the builder before build ties it to the request started at the
        // end of loadAd. Each callback resumes the continuation with one result.
        rewardedRequestBuilder.setListener(object : RewardedRequest.AdRequestListener {
            override fun onRequestSuccess(
                rewardedRequest: RewardedRequest,
                auctionResult: AuctionResult
            ) {
                // Keeps the RewardedRequest in localParams under REWARDED_REQUEST and converts the
                // auction price to Float, so 1.2 becomes 1.2f, as ecpm.
                callback.resume(
                    success(
                        BidderAdapterResponse(
                            localParams = mapOf(REWARDED_REQUEST to rewardedRequest),
                            type = bidSlot.bidType,
                            ecpm = auctionResult.price.toFloat(),
                        )
                    )
                )
            }

            override fun onRequestFailed(
                interstitialRequest: RewardedRequest,
                bmError: BMError
            ) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestFailed: ${bmError.code}-${bmError.message}" }
                // Carries BidMachine's code and message into RequestFailed for the caller.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adapterCode = bmError.code,
                            reason = bmError.message,
                        )
                    )
                )
            }

            override fun onRequestExpired(interstitialRequest: RewardedRequest) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                // Expiry yields RequestFailed with errorInfo "expired" only. The log line
                // identifies the slot by its bid ID and type.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            errorInfo = "expired",
                        )
                    )
                )
            }
        })

        (rewardedRequestBuilder.build() as RewardedRequest).request(context)
    }

    companion object {
        /**
         * Key for the successful RewardedRequest in the response's localParams.
         */
        private const val REWARDED_REQUEST = "rewarded_request"
    }
}
