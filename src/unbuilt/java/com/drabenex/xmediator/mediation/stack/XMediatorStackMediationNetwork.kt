/*
 * Adapts a BidMachine-backed network to the mediation and client-bidder interfaces. initialize
 * parses StackInitParams, keeps the application context and configures BidMachine. The bidder
 * factories need that stored context, so they fail with InvalidConfiguration until initialize has
 * succeeded. The mediation factories instead take a prepared request object from the params map,
 * reapply consent from the same map, and build an adapter only once that request carries an
 * auction result. Every factory returns an Either, typed as Any?, holding either the adapter or an
 * AdapterLoadError.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackBannerBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackVideoBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackBannerAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.entities.Consent
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.stack.utils.Stack
import io.bidmachine.BidMachine
import io.bidmachine.TargetingParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
import java.lang.ref.WeakReference

class XMediatorStackMediationNetwork : MediationNetwork, ClientBidderNetwork {
    /**
     * Set only by initialize and shared by the three bidder factories; it stays null until then.
     */
    private var context: Context? = null

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Any? {
        // A parse failure returns its error unchanged and skips both storing the context and SDK
        // setup.
        val initParams = when (val parse = StackInitParams.fromParams(params)) {
            is Either.Error -> return parse.error.error()
            is Either.Success -> parse.value
        }
        this.context = applicationContext
        initBidMachine(applicationContext, initParams)
        return Unit.success()
    }

    /**
     * Reads BidMachine's global state and ignores params and context.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ) = BidMachine.isInitialized().success()

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Any? {
        // Consent is applied before the request check, so it takes effect even when this call
        // returns an error.
        Stack.applyConsent(Consent.fromParams(params))
        // A missing key and an object of another type both give InvalidConfiguration.
        val bannerRequest = params["banner_request"] as? BannerRequest
            ?: return AdapterLoadError.InvalidConfiguration.error()

        // A request without an auction result is reported as RequestFailed named no_auction
        // instead of building an adapter.
        val auctionResult = bannerRequest.auctionResult
            ?: return AdapterLoadError.RequestFailed(errorName = "no_auction").error()

        return StackBannerAdapter(bannerRequest, application).success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Any? {
        Stack.applyConsent(Consent.fromParams(params))
        // Follows the same steps as the banner factory, keyed by interstitial_request.
        val interstitialRequest = params["interstitial_request"] as? InterstitialRequest
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val auctionResult = interstitialRequest.auctionResult
            ?: return AdapterLoadError.RequestFailed(errorName = "no_auction").error()

        return StackInterstitialAdapter(interstitialRequest, application).success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Any? {
        Stack.applyConsent(Consent.fromParams(params))
        // Follows the same steps again, keyed by rewarded_request.
        val rewardedRequest = params["rewarded_request"] as? RewardedRequest
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val auctionResult = rewardedRequest.auctionResult
            ?: return AdapterLoadError.RequestFailed(errorName = "no_auction").error()

        return StackRewardedAdapter(rewardedRequest, application).success()
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Any? {
        // Copies the mutable field into a local so it can be smart-cast to non-null.
        val context = context
            ?: return AdapterLoadError.InvalidConfiguration.error()

        // Size, slot and consent come from the bidder configuration, not from the params map used
        // by the mediation factories.
        return StackBannerBidderAdapter(
            bannerSize = config.bannerSize,
            params = config.bidSlot,
            context = context,
            consent = config.consent
        ).success()
    }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Any? {
        val context = context
            ?: return AdapterLoadError.InvalidConfiguration.error()

        return StackInterstitialBidderAdapter(
            params = config.bidSlot,
            context = context,
            consent = config.consent
        ).success()
    }

    /**
     * Video bidding has the same context requirement as the other bidder factories.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Any? {
        val context = context
            ?: return AdapterLoadError.InvalidConfiguration.error()

        return StackVideoBidderAdapter(
            params = config.bidSlot,
            context = context,
            consent = config.consent
        ).success()
    }


    /**
     * BidMachine is initialized first, then test mode, logging and consent are set from the parsed
     * params. Targeting is set only when a store URL is present, so a null URL leaves any earlier
     * targeting untouched.
     */
    private fun initBidMachine(applicationContext: Context, initParams: StackInitParams){
        BidMachine.initialize(applicationContext, initParams.sellerId)
        BidMachine.setTestMode(initParams.test)
        BidMachine.setLoggingEnabled(initParams.verbose)
        Stack.applyConsent(initParams.consent)
        initParams.storeUrl?.let {
            val targetingParams = TargetingParams()
            targetingParams.setStoreUrl(it)
            BidMachine.setTargetingParams(targetingParams)
        }
    }
}
