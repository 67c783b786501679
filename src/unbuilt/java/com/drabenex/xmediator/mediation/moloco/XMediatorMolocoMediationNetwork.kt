/*
 * Connects the Moloco SDK to the mediation layer: it initializes the SDK, supplies server-side bid
 * tokens, and builds banner, interstitial and rewarded adapters. initialize parses the params,
 * stores the application context, and then suspends through wrapCallback until the SDK's init
 * callback resumes it. Every bidder adapter later reads that context to request a token.
 * MolocoAdapter.mediationInfo is shared state written during initialization and passed both to the
 * SDK init params and to each bid token request. Privacy consent is pushed to the SDK after a
 * successful init, and again whenever isInitialized reports true.
 */
package com.drabenex.xmediator.mediation.moloco

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoBannerAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoInterstitialAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoRewardedAdapter
import com.drabenex.xmediator.mediation.moloco.entities.Consent
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoInitParams
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.molocoCategory
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

import java.lang.ref.WeakReference

class XMediatorMolocoMediationNetwork : ServerBidderNetwork, MediationNetwork {
    /**
     * Only initialize sets this; while it is null, bid token requests fail without calling the
     * SDK.
     */
    private var context: Context? = null

    /**
     * Turns the callback-based SDK init into a suspend call: wrapCallback hands initializeMoloco a
     * continuation, and the result is whatever onInitStatus resumes it with.
     */
    suspend fun initializeSuspend(
        applicationContext: Context,
        initParams: MolocoInitParams,
    ): Either<AdapterLoadError, Unit> =
        wrapCallback { safeContinuation -> initializeMoloco(initParams, applicationContext, safeContinuation) }

    // A new adapter instance is created on every call
    private fun bidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        // Suspends until either requestBidToken or the SDK's token callback resumes the
        // continuation, with a buyer_uid map or a RequestFailed error.
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
            wrapCallback { safeContinuation -> requestBidToken(safeContinuation) }

        private fun requestBidToken(
            safeContinuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>
        ) {
            // The network's context is read at call time, so an adapter created before initialize
            // still finds the context once initialize has stored it.
            context?.let { appContext ->
                Moloco.getBidToken(
                    MolocoAdapter.mediationInfo,
                    appContext
                ) { bidToken: String, error ->
                    handleBidToken(safeContinuation, bidToken, error)
                }
            } ?: run {
                XMediatorLogger.debug(Category.molocoCategory) { notInitializedMessage() }
                // Resumes at once with a failure instead of asking the SDK, so getServerParams
                // returns without waiting on any callback.
                return safeContinuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            errorName = "MISSING_ACTIVITY"
                        )
                    )
                )
            }
        }

        private fun notInitializedMessage() =
            "Moloco has not been initialized, context is null"

        private fun handleBidToken(
            safeContinuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>,
            bidToken: String,
            error: MolocoAdError.ErrorType?
        ) {
            // A token is only valid when there is no error and it is not blank
            if (error == null && bidToken.isNotBlank()) {
                // The token reaches the server under the single key buyer_uid.
                val serverParams = mapOf("buyer_uid" to bidToken)
                XMediatorLogger.debug(Category.molocoCategory) { bidSuccessMessage(serverParams) }
                safeContinuation.resume(success(ServerBidderAdapterResponse(serverParams)))
            } else {
                XMediatorLogger.error(Category.molocoCategory) { invalidBidTokenMessage(bidToken) }

                // Each field takes the SDK error's value when one is present; with no error and a
                // blank token, the result is code -200, name EMPTY_TOKEN and message "Bid token is
                // empty".
                val errorCode = error?.errorCode
                    ?: if (bidToken.isBlank()) -200 else -300

                val errorName = error?.name
                    ?: if (bidToken.isBlank()) "EMPTY_TOKEN" else "UNKNOWN_ERROR"

                val errorMessage = error?.description
                    ?: if (bidToken.isBlank()) "Bid token is empty" else "Moloco didn't return specific error"

                safeContinuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            errorCode,
                            errorName,
                            errorMessage
                        )
                    )
                )
            }
        }

        private fun bidSuccessMessage(serverParams: Map<String, String>) =
            "BidToken success: $serverParams"

        private fun invalidBidTokenMessage(bidToken: String) =
            "Invalid bid token or bid request endpoint. Token: $bidToken"
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity?>
    ): Either<AdapterLoadError, Unit> =
        when (val initParams = MolocoInitParams.from(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                // The context is stored before initialization is awaited, and it stays set whether
                // init succeeds or fails, so bid adapters can request tokens from then on.
                context = applicationContext
                initializeSuspend(applicationContext, initParams.value)
            }
        }

    /**
     * This reports the SDK's own initialized flag, not this instance's context, and each true
     * result reapplies the consent parsed from params so changed privacy values reach the SDK.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        Moloco.isInitialized().let {
            if (it) {
                applyConsent(Consent.from(params))
            }
            success(it)
        }

    private fun initializeMoloco(
        params: MolocoInitParams,
        context: Context,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Set before the init params are built, because both those params and every later
        // getBidToken call read this shared value.
        MolocoAdapter.mediationInfo = MediationInfo(params.name)

        val initParams =
            com.moloco.sdk.publisher.init.MolocoInitParams(
                context,
                params.appKey,
                MolocoAdapter.mediationInfo
            )

        // The SDK reports the outcome asynchronously; onInitStatus resumes the continuation that
        // initializeSuspend is waiting on.
        Moloco.initialize(initParams) { status ->
            onInitStatus(this, params, safeContinuation, status)
        }
    }

    private fun onInitStatus(
        network: XMediatorMolocoMediationNetwork,
        params: MolocoInitParams,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        it: MolocoInitStatus
    ) {
        // Only Initialization.SUCCESS counts as success.
        if (it.initialization == Initialization.SUCCESS) {
            XMediatorLogger.debug(Category.molocoCategory) { initSuccessMessage }
            // Consent is applied before resuming, so by the time initialize returns success the
            // SDK already has the privacy settings.
            network.applyConsent(params.consent)
            safeContinuation.resume(success(Unit))
        } else {
            // Any other status maps to the generic Initialization error; the SDK's description
            // goes only to the log.
            XMediatorLogger.error(Category.molocoCategory) { initErrorMessage(initStatus = it) }
            safeContinuation.resume(
                error(
                    AdapterLoadError.Initialization
                )
            )
        }
    }

    /**
     * Passes the three Consent flags by position as user consent, child-directed and do-not-sell,
     * so their order must match the PrivacySettings constructor.
     */
    private fun applyConsent(consent: Consent) {
        val privacySettings = MolocoPrivacy.PrivacySettings(
            consent.hasUserConsent,
            consent.isChildDirected,
            consent.doNotSell,
        )
        MolocoPrivacy.setPrivacy(privacySettings)
    }

    //region Initialization

    private val initSuccessMessage
        get() = "Initialization: success"

    private fun initErrorMessage(initStatus: MolocoInitStatus) =
        "Initialization: error ${initStatus.description}"

    //endregion

    //region BannerSupport

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(bidderAdapter())

    /**
     * A params parse error is returned unchanged; otherwise the banner adapter gets the parsed
     * placement, the requested size and only a weak reference to the activity.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val placementParams = MolocoLoadParams.from(params)) {
            is Either.Error -> error(placementParams.error)
            is Either.Success ->
                success(MolocoBannerAdapter(placementParams.value, bannerSize, activityWeakReference))
        }

    //endregion

    //region InterstitialSupport

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(bidderAdapter())

    /**
     * This follows the same parse-then-build path as banners, without a size.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val placementParams = MolocoLoadParams.from(params)) {
            is Either.Error -> error(placementParams.error)
            is Either.Success -> success(
                MolocoInterstitialAdapter(
                    placementParams.value,
                    activityWeakReference
                )
            )
        }

    //endregion

    //region RewardedSupport

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val placementParams = MolocoLoadParams.from(params)) {
            is Either.Error -> error(placementParams.error)
            is Either.Success -> success(MolocoRewardedAdapter(placementParams.value, activityWeakReference))
        }
    //endregion

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Video uses the same token flow as the other formats, and each create…ServerBidderAdapter
        // call returns its own fresh adapter.
        return success(bidderAdapter())
    }
}
