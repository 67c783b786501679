/*
 * Abstract bidder that fetches one bid for a BidSlot from the ad SDK and turns the response into a
 * BidderAdapterResponse; subclasses only supply the keyword string and custom-targeting map for
 * their format. getBids first refuses child-directed requests. It then serves a cached
 * DTBAdResponse for the slot's bidID if the optional cache has one, and otherwise suspends on a
 * DTBAdRequest whose callback resumes the coroutine. Successful network responses are written to
 * that cache before conversion. Both paths end in buildBidderResponse.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.DTBAdResponseCache
import com.drabenex.xmediator.mediation.aps.utils.adTypeLabel
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import com.drabenex.xmediator.mediation.aps.utils.applyPrivacy
import com.drabenex.xmediator.mediation.aps.utils.buildBidMap
import com.drabenex.xmediator.mediation.aps.utils.describeBid
import kotlin.coroutines.coroutineContext

/**
 * Without a responseCache, which is the default, every getBids call that passes the consent check
 * makes a network request.
 */
internal abstract class ApsBidderAdapter(
    bid: BidSlot,
    val consent: ConsentConfiguration,
    val adSize: DTBAdSize,
    private val responseCache: DTBAdResponseCache? = null,
) : BidderAdapter {

    val bidSlot = bid

    abstract fun buildKeywords(dtbAdResponse: DTBAdResponse): String

    abstract fun buildCustomTargeting(dtbAdResponse: DTBAdResponse): Map<String, String>

    /**
     * ecpm is left null. The price travels only as the SDK's hashed price point under
     * networkExtraValues["hashed_ecpm"]; when getPricePoint gives null, the extras stay empty and
     * a warning is logged.
     */
    private fun buildBidderResponse(
        dtbAdResponse: DTBAdResponse,
        bidType: BidType,
    ): BidderAdapterResponse {
        XMediatorLogger.debug(Category.apsCategory) {
            onSuccessMessage(
                adTypeLabel = adTypeLabel,
                dtbAdResponse = dtbAdResponse,
                bidId = bidSlot.bidID,
                bidType = bidType
            )
        }
        val extras: MutableMap<String, String> = mutableMapOf()
        val hashcode: String? = SDKUtilities.getPricePoint(dtbAdResponse)
        if (hashcode != null) {
            extras["hashed_ecpm"] = hashcode
        } else {
            XMediatorLogger.warning(Category.apsCategory) { missingHashcodeMessage(dtbAdResponse) }
        }
        val keywords = buildKeywords(dtbAdResponse)
        val customTargeting = buildCustomTargeting(dtbAdResponse)
        // buildBidMap's entries are added after the subclass map, so on a shared key its value
        // wins. The raw DTBAdResponse is passed along under dtb_ad_response.
        return BidderAdapterResponse(
            ecpm = null,
            value = mapOf(
                "keywords" to keywords,
                "dtb_ad_response" to dtbAdResponse,
                "custom_targeting" to (customTargeting + buildBidMap(customTargeting)),
                "key_slot_id" to bidSlot.bidID,
            ),
            networkExtraValues = extras,
            bidType = bidType,
        )
    }

    private fun dTBAdCallback(continuation: SafeContinuation<Either<BidderAdapterResponse?>>, bidType: BidType): DTBAdCallback {
        return object : DTBAdCallback {

            override fun onFailure(adError: AdError) {
                XMediatorLogger.warning(Category.apsCategory) {
                    "$adTypeLabel SlotId ${bidSlot.bidID} with Bidding: error ${adError.message} code ${adError.code} ordinal ${adError.code.ordinal}"
                }
                // The reported numeric code is the error enum's ordinal, meaning its declaration
                // position.
                continuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            code = adError.code.ordinal,
                            message = adError.message,
                        )
                    )
                )
            }

            /**
             * Caches before resuming, so the response is already stored under bidSlot.bidID by the
             * time the caller receives the bid.
             */
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                responseCache?.putResponse(bidSlot.bidID, dtbAdResponse)
                continuation.resume(success(buildBidderResponse(dtbAdResponse, bidType)))
            }
        }
    }

    /**
     * Used only in log text, and falls back when the slot has no adType.
     */
    private val adTypeLabel: String
        get() = bidSlot.adType?.adTypeLabel()
            ?: "unknown-ad-type"

    override suspend fun getBids(): Either<BidderAdapterResponse?> {
        XMediatorLogger.debug(Category.apsCategory) { getBidsMessage(this) }
        // Child-directed consent short-circuits with code 100200 before both the cache and the
        // network. A null isChildDirected counts as not child-directed.
        if (consent.isChildDirected == true) {
            return error(
                AdapterLoadError.RequestFailed(
                    message = "Is child directed set to true but not supported by the network",
                    reason = "coppa_not_supported",
                    code = 100200,
                )
            )
        }
        // On a cache hit no request is made. A missing bidSlot.bidType becomes MRAID on this path
        // but VAST on the network path below.
        val cached = responseCache?.getResponse(bidSlot.bidID)
        if (cached != null) {
            XMediatorLogger.debug(Category.apsCategory) { cachedBidMessage(this) }
            return success(buildBidderResponse(cached, bidSlot.bidType ?: BidType.MRAID))
        }
        // The block only starts the request; the coroutine resumes when onSuccess or onFailure
        // resumes the SafeContinuation.
        return wrapCallback(coroutineContext) { safeContinuation ->
            val loader = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION))
            // The array holds the adapter's own adSize object, so applyPrivacy acts on that shared
            // instance before it is set on the request.
            val sizes = arrayOf(adSize)
            sizes[0].applyPrivacy(consent)
            loader.sizes = sizes
            loader.loadAd(dTBAdCallback(safeContinuation, bidSlot.bidType ?: BidType.VAST))
        }
    }

    companion object {
        private fun getBidsMessage(adapter: ApsBidderAdapter): String {
            return "ApsBidderAdapter:getBids " +
                "${adapter.adTypeLabel} " +
                "slotId:${adapter.bidSlot.bidID}"
        }

        private fun cachedBidMessage(adapter: ApsBidderAdapter): String {
            return "ApsBidderAdapter cached bidId:${adapter.bidSlot.bidID}"
        }

        private fun onSuccessMessage(
            adTypeLabel: String,
            dtbAdResponse: DTBAdResponse,
            bidId: String,
            bidType: BidType,
        ): String {
            return "ApsBidderAdapter -> " +
                "$adTypeLabel  " +
                "onSuccess ${describeBid(dtbAdResponse, bidId, bidType)} " +
                "renderingBundle:${dtbAdResponse.renderingBundle}"
        }

        private fun missingHashcodeMessage(dtbAdResponse: DTBAdResponse): String {
            return "Hashcode was null for BidId: ${dtbAdResponse.bidId}"
        }
    }
}
