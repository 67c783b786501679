/*
 * Requests an APS bid tagged for LevelPlay and, on success, passes the APS bid info and price
 * point to a LevelPlay bridge class found by reflection. getBids suspends until the DTBAdCallback
 * resumes the continuation. Both outcomes resume with AdapterLoadError.Skipped, so the caller
 * never receives a bid from this adapter. Only banner, interstitial and rewarded responses are
 * forwarded, and banners also carry the width and height of the requested size.
 */
package com.drabenex.xmediator.mediation.aps.metamediation

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.applyPrivacy
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

internal class ApsLevelPlayClientBidderAdapter(
    private val adType: AdType,
    private val bid: BidSlot,
    private val adSize: DTBAdSize,
    private val consent: ConsentConfiguration
) : BidderAdapter {

    /**
     * wrapCallback suspends the coroutine until the callback created in loadBid calls resume on
     * the continuation.
     */
    override suspend fun getBids(): Any? = wrapCallback(coroutineContext) { continuation ->
        loadBid(bid, continuation)
    }

    private fun loadBid(
        bid: BidSlot,
        continuation: SafeContinuation<Any?>
    ) {
        DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY))
            .apply {
                // Consent is applied to the size object before it is set on the request, so the
                // request is built with the privacy settings already in place.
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
                "${adType.name} LevelPlay Mediation - Failed to load slotId ${bid.bidID}. Error: [code=${adError.code}, message=${adError.message}]"
            }
            // A failed APS request is only logged; nothing is sent to LevelPlay.
            continuation.resume(error(AdapterLoadError.Skipped("APS returned error")))
        }

        // The response is handed to LevelPlay, so this adapter reports no bid of its own.
        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            XMediatorLogger.info(Category.apsCategory) { "${adType.name} LevelPlay Mediation - Loaded slotId ${bid.bidID}" }
            sendResponseToLevelPlay(
                adType,
                adSize,
                bid.bidID,
                dtbAdResponse
            )
            // This resume runs after the bridge call returns, which it always does because
            // sendResponseToLevelPlay catches every Throwable.
            continuation.resume(error(AdapterLoadError.Skipped("LevelPlay Mediation will handle APS response")))
        }
    }

    private fun sendResponseToLevelPlay(
        adType: AdType,
        adSize: DTBAdSize,
        slotId: String,
        dtbAdResponse: DTBAdResponse
    ) {
        try {
            val data = JSONObject().apply {
                put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse))
                put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse))
                put("uuid", slotId)
            }
            // For any ad type other than the three listed, the else branch returns from the whole
            // method, so no bridge call is made and nothing is logged.
            val methodName = when (adType) {
                AdType.BANNER -> {
                    data.put("width", adSize.width)
                    data.put("height", adSize.height)
                    "setBannerResponse"
                }

                AdType.INTERSTITIAL -> "setInterstitialResponse"
                AdType.REWARDED -> "setRewardedResponse"
                else -> return
            }
            // The LevelPlay APS bridge is looked up by reflection.
            Class.forName("com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS")
                .getMethod(methodName, String::class.java, JSONObject::class.java)
                .invoke(null, slotId, data)
        } catch (t: Throwable) {
            // Catching Throwable covers a missing bridge class, a missing static method with a
            // (String, JSONObject) signature and anything that method throws; the failure is
            // logged as a warning and never reaches the callback.
            XMediatorLogger.warning(Category.apsCategory) { "LevelPlay Mediation - Could not notify to APS in MAX adapter. Error: ${t.message}" }
        }
    }
}
