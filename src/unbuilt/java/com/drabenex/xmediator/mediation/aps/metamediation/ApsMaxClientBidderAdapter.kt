/*
 * Requests an APS bid tagged for MAX and forwards either the DTBAdResponse or the AdError to
 * MaxMediationAPS through a static method looked up by name. Before any request, getBids records
 * the slot id in the process-wide ApsMaxUsedSlotIds set, so a bidID that repeats across any
 * instance is skipped without contacting APS. Every path returns AdapterLoadError.Skipped, leaving
 * the actual bid to MAX.
 */
package com.drabenex.xmediator.mediation.aps.metamediation

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import com.drabenex.xmediator.mediation.aps.utils.applyPrivacy
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import kotlin.coroutines.coroutineContext

internal class ApsMaxClientBidderAdapter(
    private val bid: BidSlot,
    private val adSize: DTBAdSize,
    private val consent: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Any? {
        XMediatorLogger.debug(Category.apsCategory) { "Max Mediation - ApsBidderAdapter:getBids slotId:${bid.bidID}" }

        // Each slot id is requested only once.
        val alreadyUsed = !ApsMaxUsedSlotIds.markUsed(bid.bidID)
        // The slot id is consumed before the request is made, so even when that request fails, any
        // later getBids for the same bidID returns Skipped.
        return when {
            alreadyUsed -> error(AdapterLoadError.Skipped("Slot Id ${bid.bidID} was already used"))
            else -> wrapCallback(coroutineContext) { continuation ->
                loadBid(bid, continuation)
            }
        }
    }

    private fun loadBid(bid: BidSlot, continuation: SafeContinuation<Any?>) {
        DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            .apply {
                // Privacy settings are applied to the size before setSizes, so the request carries
                // them from the start.
                adSize.applyPrivacy(consent)
                setSizes(adSize)
                loadAd(createCallback(continuation, bid.bidType ?: BidType.VAST))
            }
    }

    private fun createCallback(
        continuation: SafeContinuation<Any?>,
        bidType: BidType
    ) = object : DTBAdCallback {
        override fun onFailure(adError: AdError) {
            XMediatorLogger.info(Category.apsCategory) {
                "Max Mediation - Failed to load slotId ${bid.bidID}. Error: [code=${adError.code}, message=${adError.message}]"
            }

            // Unlike the LevelPlay path, failures are forwarded as well, so MAX is told about the
            // error for this slot id before the continuation resumes.
            invokeMaxMethod("setAdError", bid.bidID, adError)
            continuation.resume(error(AdapterLoadError.Skipped("Max Mediation will handle APS error")))
        }

        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            XMediatorLogger.info(Category.apsCategory) { "Max Mediation - Loaded slotId ${bid.bidID}" }

            invokeMaxMethod("setAdResponse", bid.bidID, dtbAdResponse)
            continuation.resume(error(AdapterLoadError.Skipped("Max Mediation will handle APS response")))
        }
    }

    // Forwards the APS result to the MAX bridge by method name.
    private fun invokeMaxMethod(methodName: String, slotId: String, response: Any?) {
        try {
            // getMethod looks for a public method taking (String, Any); invoking it with a null
            // receiver requires it to be static, and the response or error is passed as a plain
            // Object.
            MaxMediationAPS::class.java
                .getMethod(methodName, String::class.java, Any::class.java)
                .invoke(
                    null,
                    slotId,
                    response
                )
        } catch (throwable: Throwable) {
            // Any reflection or invocation failure is logged as a warning and swallowed, so both
            // callbacks still go on to resume the continuation.
            XMediatorLogger.warning(Category.apsCategory) { "Max Mediation - Could not notify to APS in MAX adapter. Error: ${throwable.message}" }
        }
    }
}
