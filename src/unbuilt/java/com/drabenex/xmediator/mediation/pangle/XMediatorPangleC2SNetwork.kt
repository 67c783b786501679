/*
 * Adapts the Pangle SDK to the mediator as a client-side bidding network. It initializes the SDK,
 * creates bidder adapters that hold a bid slot, and wraps Pangle ad objects passed in params into
 * render adapters. initialize parses init params, then startInitialization pushes their consent
 * into the shared ConsentPangle instance. initializePangle then builds a PAGConfig and calls
 * PAGSdk.init, whose callback resumes the suspended call with success or an initialization error.
 * Render adapters come only from ad objects already placed in params under a per-format key;
 * without one the call fails with no_auction.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.applyDoNotSell
import com.drabenex.xmediator.mediation.pangle.utils.applyUserConsent
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory
import java.lang.ref.WeakReference

internal class XMediatorPangleC2SNetwork :
    MediationNetwork,
    ClientBidderNetwork {

    companion object {
        /**
         * Being in the companion, it takes the network instance as a parameter and uses it only to
         * call buildConfig. Each of the two SDK callbacks resumes safeContinuation, so the waiting
         * call gets a result on success and on failure.
         */
        private fun initializePangle(
            context: Context,
            mediationNetwork: XMediatorPangleC2SNetwork,
            params: PangleInitParams,
            safeContinuation: SafeContinuation
        ) {

            PAGSdk.init(
                context,
                mediationNetwork.buildConfig(params), object : PAGSdk.PAGInitCallback {
                    override fun success() {
                        XMediatorLogger.debug(Category.pangleBiddingCategory) { "Initialization: success" }

                        safeContinuation.resume(Unit.success())
                    }

                    // code and msg are only logged, and every failure becomes the same
                    // AdapterLoadError.Initialization, so callers cannot tell Pangle's failure
                    // codes apart.
                    override fun fail(code: Int, msg: String?) {
                        XMediatorLogger.error(Category.pangleBiddingCategory) { "Initialization: error $code msg $msg" }

                        safeContinuation.resume(AdapterLoadError.Initialization.error())
                    }
                })
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, PangleBannerC2SRender> {
        // The as? cast gives null both when the key is absent and when it holds another type, e.g.
        // a PAGInterstitialAd stored under banner_request; both cases end as RequestFailed with
        // no_auction. bannerSize is not used on this path.
        val request = params["banner_request"] as? PAGBannerAd

        return if (request == null) {
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            PangleBannerC2SRender(request).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, PangleInterstitialC2SRender> {
        // Same pattern as the banner path, keyed by interstitial_request; a missing or mistyped
        // value yields RequestFailed with no_auction.
        val request = params["interstitial_request"] as? PAGInterstitialAd

        return if (request == null) {
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            PangleInterstitialC2SRender(request).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): Either<AdapterLoadError, PangleRewardedC2SRender> {
        // Same pattern, keyed by rewarded_request and cast to PAGRewardedAd.
        val request = params["rewarded_request"] as? PAGRewardedAd

        return if (request == null) {
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            PangleRewardedC2SRender(request).success()
        }
    }

    /**
     * A parse failure is returned as its own error; only valid params reach startInitialization.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity?>
    ) =
        when (val result = PangleInitParams.parse(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> startInitialization(applicationContext, result.value)
        }

    /**
     * Reports the SDK-wide init state and ignores params and context, so the result is always a
     * success carrying true or false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ) =
        PAGSdk.isInitSuccess().success()

    /**
     * Bidder adapters get only the bid slot and, for banners, the banner size; no initialization
     * check happens here, so they can be created before initialize has finished.
     */
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration) =
        PangleBannerC2SAdapter(bannerSize = config.bannerSize, bidSlot = config.bidSlot).success()

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration) =
        PangleInterstitialC2SAdapter(bidSlot = config.bidSlot).success()

    /**
     * The video bidder is backed by the rewarded adapter.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration) =
        PangleRewardedC2SAdapter(bidSlot = config.bidSlot).success()

    /**
     * Each initialization builds a fresh config: appId and debugLog come from params and
     * multi-process support is always on. User consent is read from the shared ConsentPangle
     * instance, while doNotSell is taken straight from params.
     */
    fun buildConfig(params: PangleInitParams): PAGConfig {
        val builder = PAGConfig.Builder()
        builder.appId(params.appId)
        builder.debugLog(params.debugLog)
        builder.supportMultiProcess(true)
        builder.applyUserConsent(ConsentPangle.instance.userConsent)
        builder.applyDoNotSell(params.consent.doNotSell)
        return builder.build()
    }

    suspend fun startInitialization(
        applicationContext: Context,
        params: PangleInitParams
    ): Either<AdapterLoadError, Unit> {
        // This must run before wrapCallback: buildConfig reads userConsent from
        // ConsentPangle.instance, so applying this request's consent first is what lets the config
        // carry it.
        ConsentPangle.instance.applyConsent(params.consent)

        // The lambda receives the SafeContinuation that the PAGSdk.init callbacks resume, with
        // success or an initialization error, for this suspended method.
        return wrapCallback {
            initializePangle(applicationContext, this@XMediatorPangleC2SNetwork, params, it)
        }
    }
}
