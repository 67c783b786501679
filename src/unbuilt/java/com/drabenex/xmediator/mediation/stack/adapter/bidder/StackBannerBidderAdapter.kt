/*
 * Requests a banner bid from the BidMachine SDK and hands it back to the prebid layer as a
 * BidderAdapterResponse. getBids first applies the consent configuration through Stack. It then
 * builds a BannerRequest sized from the domain BannerSize and passes the builder to loadAd inside
 * wrapCallback. loadAd attaches a listener whose three callbacks each resume the same
 * SafeContinuation: success carries the request and its price, while failure and expiry carry an
 * AdapterLoadError. The request is started only after the listener is attached.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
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
import io.bidmachine.banner.BannerRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class StackBannerBidderAdapter(
    private val bannerSize: BannerSize,
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {
    /**
     * Consent is applied before the builder is created, so the request goes out under the current
     * configuration, and the return value of applyConfiguration is ignored. The suspend result is
     * whatever wrapCallback yields once loadAd's listener resumes the continuation.
     */
    override suspend fun getBids() =
        Stack.applyConfiguration(consentConfiguration).let { _ ->
            BannerRequest
                .Builder()
                .setSize(toBidMachineSize(bannerSize))
        }.let { bannerRequestBuilder ->
            wrapCallback { safeContinuation ->
                loadAd(
                    bannerRequestBuilder,
                    safeContinuation
                )
            }
        }

    /**
     * Maps the three known domain sizes to fixed BidMachine sizes. Any other BannerSize falls back
     * to 320x50, the same size Phone gets.
     */
    private fun toBidMachineSize(bannerSize: BannerSize): io.bidmachine.banner.BannerSize = when (bannerSize) {
        BannerSize.Phone -> io.bidmachine.banner.BannerSize.Size_320x50
        BannerSize.Tablet -> io.bidmachine.banner.BannerSize.Size_728x90
        BannerSize.Mrec -> io.bidmachine.banner.BannerSize.Size_300x250
        else -> io.bidmachine.banner.BannerSize.Size_320x50
    }

    private fun loadAd(
        bannerRequestBuilder: BannerRequest.Builder,
        callback: SafeContinuation
    ) {
        // The listener is set on the builder before build, so the built request carries it.
        // Whichever callback fires resumes the continuation with that single outcome.
        bannerRequestBuilder.setListener(object : BannerRequest.AdRequestListener {
            override fun onRequestSuccess(
                bannerRequest: BannerRequest,
                auctionResult: AuctionResult,
            ) {
                // The auction price is narrowed to Float for ecpm, so 0.75 becomes 0.75f. The
                // loaded request object is kept in localParams under BANNER_REQUEST, together with
                // the slot's bid type.
                callback.resume(
                    success(
                        BidderAdapterResponse(
                            localParams = mapOf(BANNER_REQUEST to bannerRequest),
                            type = bidSlot.bidType,
                            ecpm = auctionResult.price.toFloat(),
                        )
                    )
                )
            }

            override fun onRequestFailed(
                bannerRequest: BannerRequest,
                bmError: BMError
            ) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestFailed: Banner ${bmError.code}-${bmError.message}" }
                // Passes BidMachine's error code and message through, which sets this failure
                // apart from an expiry, since an expiry reports neither.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adapterCode = bmError.code,
                            reason = bmError.message,
                        )
                    )
                )
            }

            override fun onRequestExpired(bannerRequest: BannerRequest) {
                XMediatorLogger.warning(Category.stackCategory) { "onRequestExpired: Banner ${bidSlot.bidID}-${bidSlot.bidType}" }
                // Expiry reports only the fixed errorInfo "expired", with no adapter code or
                // reason.
                callback.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            errorInfo = "expired",
                        )
                    )
                )
            }
        })

        (bannerRequestBuilder.build() as BannerRequest).request(context)
    }

    companion object {
        /**
         * Key under which a successful BannerRequest is stored in the response's localParams.
         */
        private const val BANNER_REQUEST = "banner_request"
    }
}
