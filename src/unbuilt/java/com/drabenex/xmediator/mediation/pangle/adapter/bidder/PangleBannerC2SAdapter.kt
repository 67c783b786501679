/*
 * Requests a Pangle banner bid for one bid slot and turns the network's load callback into a
 * suspending result. getBids suspends through wrapCallback, which hands a SafeContinuation to
 * loadAd. loadAd starts the Pangle load using the slot's bidID and a request sized from
 * bannerSize. The listener from createLoadListener then resumes that continuation with one of two
 * results: a success carrying the price and the loaded ad, or a RequestFailed error.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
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

internal class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    private val bidSlot: BidSlot
) : BidderAdapter {

    private val logTag = "Banner"

    /**
     * Returns only after the Pangle listener resumes the continuation, so the wait lasts until the
     * network calls onAdLoaded or onError.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback { safeContinuation ->
        loadAd(safeContinuation)
    }

    /**
     * Copies width and height as they are, so a 320 by 50 BannerSize becomes PAGBannerSize(320,
     * 50).
     */
    private fun createBannerSize(): PAGBannerSize {
        return PAGBannerSize(bannerSize.width, bannerSize.height)
    }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.pangleBiddingCategory) { "$logTag: onLoad" }
        PAGBannerAd.loadAd(bidSlot.bidID, PAGBannerRequest(createBannerSize()), createLoadListener(safeContinuation))
    }

    private fun createLoadListener(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>): PAGBannerAdLoadListener {
        return object : PAGBannerAdLoadListener {
            override fun onAdLoaded(ad: PAGBannerAd) {
                XMediatorLogger.info(Category.pangleBiddingCategory) { "$logTag: onAdLoaded" }
                // The safe cast gives null when the "price" entry is missing or is not a Double,
                // and that null passes through toFloat as a bid with no price; a price of 1.25 is
                // sent as 1.25f.
                val ecpm = ad.getMediaExtraInfo()["price"] as? Double
                continuation.resume(
                    success(
                        BidderAdapterResponse(
                            ecpm?.toFloat(),
                            mapOf("banner_request" to ad),
                            bidType = bidSlot.bidType
                        )
                    )
                )
            }

            override fun onError(code: Int, errorMessage: String?) {
                XMediatorLogger.warning(Category.pangleBiddingCategory) { "${logTag}: load fail Code: $code Message: $errorMessage" }
                // Pangle's numeric code and its message, which may be null, are kept unchanged in
                // the error.
                continuation.resume(error(AdapterLoadError.RequestFailed(adapterCode = code, reason = errorMessage)))
            }
        }
    }

    companion object
}
