/*
 * Requests an interstitial bid from the BidMachine SDK and returns it as a BidderAdapterResponse.
 * getBids applies consent through Stack first. It then builds an InterstitialRequest whose content
 * type comes from the slot's bid type and hands the builder to loadAd inside wrapCallback. loadAd
 * attaches a listener, then builds and starts the request. Each callback resumes the
 * SafeContinuation with a success holding the request and price, or with an AdapterLoadError on
 * failure or expiry.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stackCategory
import io.bidmachine.AdContentType
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class StackInterstitialBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    /**
     * Consent must be applied before the request is built and sent, and its return value is not
     * used. The suspend result is what wrapCallback yields after the listener resumes the
     * continuation.
     */
    override suspend fun getBids() =
        Stack.applyConfiguration(consentConfiguration).let { _ ->
            InterstitialRequest
                .Builder()
                .setAdContentType(getAdContentType())
        }.let { interstitialRequestBuilder ->
            wrapCallback { safeContinuation ->
                loadAd(
                    interstitialRequestBuilder,
                    safeContinuation
                )
            }
        }

    /**
     * The when covers every bid type with no else branch. A null bid type asks for
     * AdContentType.All, MRAID narrows the request to static content, and VAST narrows it to
     * video.
     */
    private fun getAdContentType(): AdContentType =
        when(bidSlot.bidType) {
            null -> AdContentType.All
            BidType.MRAID -> AdContentType.Static
            BidType.VAST -> AdContentType.Video
        }

    private fun loadAd(
        interstitialRequestBuilder: InterstitialRequest.Builder,
        callback: SafeContinuation
    ) {
        // The listener is attached before build, so the request started at the end of loadAd
        // already carries it. Each callback resumes the continuation once with its outcome.
        interstitialRequestBuilder.setListener(object : InterstitialRequest.AdRequestListener {
            override fun onRequestSuccess(
                interstitialRequest: InterstitialRequest,
                auctionResult: AuctionResult,
            ) {
                // Stores the loaded InterstitialRequest under INTERSTITIAL_REQUEST and converts
                // the auction price to Float for ecpm, so 2.5 becomes 2.5f. The reported type
                // echoes the slot's bid type, which may be null.
                callback.resume(
                    success(
                        BidderAdapterResponse(
                            localParams = mapOf(INTERSTITIAL_REQUEST to interstitialRequest),
                            type = bidSlot.bidType,
                            ecpm = auctionResult.price.toFloat(),
                        )
                    )
                )
            }

            override fun onRequestFailed(
                interstitialRequest: InterstitialRequest,
                bmError: BMError
            ) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestFailed: ${bmError.code}-${bmError.message}" }
                // Forwards BidMachine's code and message as the failure's adapterCode and reason.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adapterCode = bmError.code,
                            reason = bmError.message,
                        )
                    )
                )
            }

            override fun onRequestExpired(interstitialRequest: InterstitialRequest) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                // An expired request becomes a RequestFailed error carrying only errorInfo
                // "expired". Its log line shows the slot's bid ID and type, because no BMError is
                // available here.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            errorInfo = "expired",
                        )
                    )
                )
            }
        })

        (interstitialRequestBuilder.build() as InterstitialRequest).request(context)
    }

    companion object {
        /**
         * Key for the successful InterstitialRequest in the response's localParams.
         */
        private const val INTERSTITIAL_REQUEST = "interstitial_request"
    }
}
