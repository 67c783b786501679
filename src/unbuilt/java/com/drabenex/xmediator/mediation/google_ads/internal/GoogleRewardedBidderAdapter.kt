/*
 * Supplies a rewarded-ad bid from Google ads for one bid slot. getBids first returns a response
 * already stored in bidListener under the slot's bid ID. Otherwise loadRewardedAd resolves an ad
 * request and loads a RewardedAd on the given dispatcher. It then waits until RewardedLoadCallback
 * resumes with the ad or an error. A loaded ad is priced by the eCPM estimator. Only an ad with an
 * estimate is kept, wrapped with its slot ID and this adapter in the response extras, and stored
 * for later calls.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GoogleRewardedBidderAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequester: AdRequestFactory,
    internal val logger: AdLogger,
    private val ecpmEstimator: EcpmEstimator,
    private val dispatcher: CoroutineDispatcher,
    private val bidListener: AdResultStore?
) : BidderAdapter {

    /**
     * Set only after a load whose eCPM could be estimated; an ad without an estimate is not kept.
     */
    private var rewardedAd: RewardedAd? = null

    private suspend fun buildBidResponse(ad: RewardedAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // Estimation runs on Dispatchers.Default, separate from the dispatcher used for loading.
        val ecpm = withContext(Dispatchers.Default) {
            ecpmEstimator.getEstimatedEcpm(ad)
        }
        return if (ecpm != null) {
            rewardedAd = ad
            val response = ad.responseInfo
            val adTypeName = AdNetworkNames.subNetworkName(response)
            // The extras carry the slot ID and this adapter instance. The sub-network name is
            // added only when the response info yields one.
            val extras = mutableMapOf<String, Any>(
                "google-placement-id" to bidSlot.bidID,
                "google-ad" to this@GoogleRewardedBidderAdapter
            )
            if (adTypeName != null) extras["sub-network-name"] = adTypeName
            val bidding =
                BidderAdapterResponse(
                    price = ecpm.ecpm,
                    extras = extras,
                    bidType = bidSlot.bidType,
                )
            // Storing the response under the bid ID lets a later getBids for the same slot return
            // it without loading again.
            bidListener?.put(bidding, bidID = bidSlot.bidID)
            success(bidding)
        } else {
            // A missing estimate is returned as a failed request, not as a bid.
            error(AdapterLoadError.RequestFailed(100002, null, "Could not estimate ecpm for ad."))
        }
    }

    internal suspend fun loadRewardedAd(): Either<AdapterLoadError, BidderAdapterResponse> {
        // wrapCallback suspends until the continuation is resumed with an ad-and-error pair,
        // either from RewardedLoadCallback or from the error branch below.
        val (rewardedAd, errorResponse) = withContext(dispatcher) {
            wrapCallback { adContinuation ->
                adRequester.resolveAdRequest { possibleAdRequest ->
                    when (possibleAdRequest) {
                        is Either.Success -> {
                            RewardedAd.load(
                                context,
                                bidSlot.bidID,
                                possibleAdRequest.value,
                                RewardedLoadCallback(this@GoogleRewardedBidderAdapter, adContinuation)
                            )
                        }
                        is Either.Error -> {
                            logger.logError { "Failed to resolve ad request: ${possibleAdRequest.error.message}" }
                            // RewardedAd.load is never called on this path, so the continuation
                            // must be resumed here or the load would stay suspended.
                            adContinuation.resume(Pair(null, possibleAdRequest.error))
                        }
                    }
                }
            }
        }

        // The ad is checked first. A pair with neither an ad nor an error becomes
        // AdapterLoadError.Unexpected.
        return if (rewardedAd != null) {
            buildBidResponse(rewardedAd)
        } else if (errorResponse != null) {
            error(errorResponse)
        } else {
            error(AdapterLoadError.Unexpected)
        }
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Only a stored BidderAdapterResponse counts as preloaded. Any other value, or no store at
        // all, starts a fresh load.
        val preloaded = bidListener?.get(this.bidSlot.bidID)
        return if (preloaded is BidderAdapterResponse) {
            success(preloaded)
        } else {
            loadRewardedAd()
        }
    }
}
