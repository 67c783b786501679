/*
 * Acts as a bidder for one interstitial slot. getBids either returns a cached response for the
 * slot's bid ID or loads an InterstitialAd, asks the estimator for its eCPM and turns that into a
 * BidderAdapterResponse. Loading runs through a callback chain: requestAd asks the
 * AdRequestFactory for a request, onAdRequest loads the ad with an InterstitialLoadCallback, and
 * that callback resumes the continuation fetchBid is suspended on. A successful bid keeps the ad
 * in interstitialAd, which isReady and onShowed use, and onDestroy clears it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.c1
import kotlinx.coroutines.i2
import kotlinx.coroutines.k0
import kotlinx.coroutines.withContext

internal class GoogleInterstitialBidAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val requestBuilder: AdRequestFactory,
    internal val logger: AdLogger,
    private val estimator: EcpmEstimator,
    dispatcher: i2,
    bidStore: BidStoreSource?
) : InterstitialAdapter(), BidderAdapter {

    private val scope: k0 = dispatcher
    private val bidCache: BidCache? = bidStore

    private var interstitialAd: InterstitialAd? = null

    /**
     * A cache hit for bidSlot.bidID skips loading entirely; a miss, or having no cache at all,
     * calls fetchBid.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        return bidCache?.get(bidSlot.bidID)?.let { success(it) } ?: fetchBid()
    }

    override fun isReady(): Boolean = interstitialAd != null

    override fun onDestroy() {
        // The callback is detached before the ad is dropped, so later full-screen events no longer
        // reach this adapter.
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
    }

    override fun onLoad() {
        // The ad is loaded during getBids, so onLoad only notifies the listener.
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The callback is set just before show so that show-time events are routed through this
        // adapter.
        interstitialAd?.fullScreenContentCallback = InterstitialContentCallback(this)
        interstitialAd?.show(activity)
    }

    private suspend fun fetchBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Destructures the pair that requestAd's callbacks pass to the continuation; the request
        // runs in the context held in scope.
        val (ad, adapterError) = withContext(scope) { wrapCallback { requestAd(it) } }

        // A null ad that comes with no error maps to AdapterLoadError.Unexpected.
        if (ad == null) {
            return error(adapterError ?: AdapterLoadError.Unexpected)
        }

        return buildBidResponse(ad)
    }

    private fun requestAd(unsafeContinuation: InterstitialLoadContinuation) {
        requestBuilder.buildRequest {
            onAdRequest(unsafeContinuation, it)
        }
    }

    private fun onAdRequest(
        unsafeContinuation: InterstitialLoadContinuation,
        adRequest: Either<AdapterLoadError, AdRequest>
    ) {
        // If building the request fails, the continuation resumes at once with that error, so
        // fetchBid does not wait on an ad load in that case.
        when (adRequest) {
            is Either.Success -> InterstitialAd.load(context, bidSlot.bidID, adRequest.value, InterstitialLoadCallback(this, unsafeContinuation))
            is Either.Error -> {
                logger.logError { resolveFailedMessage(adRequest.error) }
                unsafeContinuation.resume(null to adRequest.error)
            }
        }
    }

    private fun resolveFailedMessage(resolvedAdRequestError: AdapterLoadError): String {
        val message = resolvedAdRequestError.message
        return "Failed to resolve ad request: $message"
    }

    private suspend fun buildBidResponse(ad: InterstitialAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // If the estimator returns null, the ad is not kept and the bid fails with RequestFailed
        // code 100002.
        val estimate = withContext(c1.a()) { estimator(ad) }
            ?: return error(AdapterLoadError.RequestFailed(100002, message = "Could not estimate ecpm for ad."))

        // The ad is stored only after a successful estimate, so isReady stays false for ads that
        // produced no bid.
        interstitialAd = ad

        val networkName = AdNetworkNameResolver.resolve(ad.responseInfo)
        // The extras carry the placement ID and this adapter itself; sub-network-name is added
        // only when the resolver returns a name.
        val extras = mutableMapOf<String, Any>(
            "google-placement-id" to bidSlot.bidID,
            "google-ad" to this,
        ).apply {
            networkName?.let { put("sub-network-name", it) }
        }

        val response = BidderAdapterResponse(
            ecpm = estimate.ecpm,
            extras = extras,
            type = bidSlot.bidType
        )
        // The response is cached under the bid ID, so the next getBids for the same slot returns
        // it without loading.
        bidCache?.put(response, bidSlot.bidID)
        return success(response)
    }
}
