/*
 * Runs one Google banner bid: getBids either reuses a cached view and response for the bid id, or
 * builds an AdView on the main dispatcher, suspends until a listener or a failed request resumes
 * the continuation, then estimates eCPM and builds the response. A successful new bid is cached
 * with the loaded view. The adView field is shared by request, response building and destroy, and
 * each new request replaces it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Google Ads bidder adapter for banner ads.
 * It is both a bidder and an embeddable.
 * Loaded banners are cached per bid id, so a later getBids() call
 * reuses the cached adView and its response.
 */
internal class GoogleBannerBidderAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val requester: AdRequestFactory,
    private val bannerSize: BannerSize,
    private val config: AdConfig,
    private val logger: AdLogger,
    private val ecpmExtractor: EcpmEstimator,
    private val scope: MainCoroutineDispatcher,
    private val cache: BidCache<CachedBid>?,
) : BidderAdapter, Embeddable, Loadable {
    override var networkImpressionAware: Boolean = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Banner created by this adapter's own request; view is the copy exposed to callers once
     * loading starts or a cached banner is reused.
     */
    private var adView: AdView? = null

    /**
     * A cache hit returns the stored response without a new request or eCPM estimate; only a miss
     * or an absent cache goes through requestBids.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        cache?.get(bidSlot.bidID)?.let { cachedBid ->
            cachedBid.view.apply {
                // Rebinds the cached banner to this adapter, passing no continuation because
                // nothing is waiting on a load here.
                adListener = LoaderAdListener(this@GoogleBannerBidderAdapter, null)
                view = this
            }
            cachedBid.response.success()
        } ?: requestBids()

    private suspend fun requestBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // wrapCallback suspends until setUpBannerRequest's continuation is resumed with a
        // view/error pair, and the view work runs on the injected main dispatcher.
        val result = withContext(scope) {
            wrapCallback { continuation -> setUpBannerRequest(continuation) }
        }
        // A non-null view wins; otherwise the paired error is returned; if both are null the
        // result is Unexpected.
        return result.first
            ?.let { adView -> resolveBid(adView) }
            ?: result.second?.error()
            ?: AdapterLoadError.Unexpected.error()
    }

    /**
     * A null estimate fails the bid with code 100002. The cache stores the adView field, not the
     * parameter, and only when that field is still set.
     */
    private suspend fun resolveBid(adView: AdView): Either<AdapterLoadError, BidderAdapterResponse> =
        bannerEcpmCoroutine(ecpmExtractor, adView)?.let {
            val response = buildResponse(it)
            this.adView?.let { loadedView ->
                cache?.put(CachedBid(loadedView, response), bidSlot.bidID)
            }
            response.success()
        } ?: AdapterLoadError.RequestFailed(100002, message = "Could not estimate ecpm for ad.").error()

    private fun setUpBannerRequest(continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>) {
        logger.logDebug { bidsCalledMessage() }
        // Each call builds a fresh AdView and overwrites the field. Example: Tablet maps to
        // LEADERBOARD, and any size not listed falls back to BANNER.
        adView = AdView(context).also { view ->
            view.setAdSize(
                when (bannerSize) {
                    BannerSize.Phone -> AdSize.BANNER
                    BannerSize.Tablet -> AdSize.LEADERBOARD
                    BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            )
            // The bid id doubles as the ad unit id and as the cache key.
            view.adUnitId = bidSlot.bidID
            if (config.blockDescendantFocus) {
                view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            view.adListener = LoaderAdListener(this@GoogleBannerBidderAdapter, continuation)
        }

        // The request is built asynchronously. On success the ad loads and becomes the exposed
        // view, leaving the resume to the listener. On failure the continuation resumes at once
        // with no view.
        requester.buildRequest { requestResult ->
            when (requestResult) {
                is Either.Success -> {
                    adView?.loadAd(requestResult.value)
                    view = adView
                }
                is Either.Error -> continuation.resume(null to requestResult.error)
            }
        }
    }

    /**
     * The response data always carries the placement id and this adapter itself, and it adds the
     * sub-network name only when one resolves.
     */
    private fun buildResponse(ecpm: EcpmEstimate): BidderAdapterResponse {
        logger.logInfo { describeResponseInfo(this) }

        // A captured var cannot be smart-cast, so it is checked against null and then unwrapped
        // with requireNotNull.
        var subnetwork: String? = null
        adView?.responseInfo?.let {
            subnetwork = it.resolveNetworkName()
        }

        return BidderAdapterResponse(
            ecpm = ecpm.ecpm,
            data = mutableMapOf(
                PLACEMENT_ID_KEY to bidSlot.bidID,
                AD_KEY to this
            ).also {
                if (subnetwork != null) {
                    it[SUBNETWORK_NAME_KEY] = requireNotNull(subnetwork)
                }
            },
            forceWaterfall = bidSlot.bidType
        )
    }

    /**
     * Does nothing but log, since loading happens only inside getBids.
     */
    override fun load() {
        logger.logWarning { loadNotSupportedMessage() }
    }

    /**
     * Clears listeners and the exposed view, then destroys and drops the AdView this adapter
     * created.
     */
    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        adView?.destroy()
        adView = null
    }

    internal companion object {
        const val PLACEMENT_ID_KEY = "google-placement-id"
        const val AD_KEY = "google-ad"
        const val SUBNETWORK_NAME_KEY = "sub-network-name"

        private fun loadNotSupportedMessage(): String {
            return "Adapter load() called. It should not be called, only load through getBids()"
        }

        private fun bidsCalledMessage(): String {
            return "Adapter getBids() called"
        }

        private fun describeResponseInfo(adapter: GoogleBannerBidderAdapter) =
            adapter.adView?.responseInfo.let { AdLogUtils.loadedMessage(it) }
    }
}
