/*
 * Connects the mediation core to the Audience Network SDK: it initializes the SDK, builds banner,
 * interstitial and rewarded adapters from load parameters, and supplies server-bidding parameters
 * that carry a bidder token. Each entry point that takes load parameters first rejects
 * child-directed requests, then parses the map into FacebookLoadParams or FacebookInitParams and
 * chains later steps through Either, so a parse error skips them. The token cache is shared state:
 * initialize gives it the application context and prefetches a token, and the bidder adapters read
 * it later. SDK initialization turns the listener callback into a suspend result.
 */
package com.drabenex.xmediator.mediation.facebook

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
import com.drabenex.xmediator.mediation.facebook.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorFacebookMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * One cache serves every server bidder adapter made here; initialize is the only place in this
     * class that hands it an application context.
     */
    private val bidderTokenProviderCache = BidderTokenProviderCache()
    /**
     * SupervisorJob keeps one failed prefetch from cancelling the scope for later launches, and
     * the IO dispatcher keeps token fetching off the caller's thread.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        // Puts both the SDK's result message and the result object's string form into the log
        // text.
        private fun buildInitErrorMessage(callback: AudienceNetworkAds.InitResult): String {
            return "Initialization: error ${callback.message} $callback."
        }

        private fun getInitSuccessMessage(): String {
            return "Initialization success"
        }
    }

    /**
     * Only a Boolean true matches, so a missing key, null or the string "true" all give false and
     * the request goes on.
     */
    private fun isChildDirectedTestMode(adLoadParams: Map<String, Any?>): Boolean {
        return adLoadParams["com_weldedor_xmediator_is_child_directed"] == true
    }

    /**
     * Shared by the three ad factories and initialize, so a child-directed request fails with
     * RequestFailed before any SDK call.
     */
    private fun coppaNotSupported() =
        error(
            AdapterLoadError.RequestFailed(
                100200,
                "coppa_not_supported",
                "Is child directed set to true but not supported by the network"
            )
        )

    /**
     * The child-directed check runs before parsing, so a flagged request fails even when its other
     * parameters are malformed.
     */
    override suspend fun createBannerAdapter(
        size: BannerSize,
        adLoadParams: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Any> {
        if (isChildDirectedTestMode(adLoadParams)) {
            return coppaNotSupported()
        }
        // onSuccess sets the test flag before the adapter is built; on a parse error both steps
        // are skipped and that error is returned as is.
        return FacebookLoadParams.parse(adLoadParams)
            .onSuccess { params -> applyTestMode(params) }
            .flatMap { params ->
                val facebookBannerAdapter = FacebookBannerAdapter(application, params)
                success(facebookBannerAdapter)
            }
    }

    /**
     * The banner, interstitial and video bidder factories always succeed and each returns a new
     * adapter that reads from the same token cache.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, Any> {
        return success(createServerBidderAdapter())
    }

    /**
     * Same check, parse, test-mode and build sequence as the banner factory, ending in an
     * interstitial adapter.
     */
    override suspend fun createInterstitialAdapter(
        adLoadParams: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Any> {
        if (isChildDirectedTestMode(adLoadParams)) {
            return coppaNotSupported()
        }
        return FacebookLoadParams.parse(adLoadParams)
            .onSuccess { params -> applyTestMode(params) }
            .flatMap { params ->
                val facebookInterstitialAdapter = FacebookInterstitialAdapter(application, params)
                success(facebookInterstitialAdapter)
            }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, Any> {
        return success(createServerBidderAdapter())
    }

    /**
     * Same sequence again, ending in a rewarded adapter.
     */
    override suspend fun createRewardedAdapter(
        adLoadParams: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Any> {
        if (isChildDirectedTestMode(adLoadParams)) {
            return coppaNotSupported()
        }
        return FacebookLoadParams.parse(adLoadParams)
            .onSuccess { params -> applyTestMode(params) }
            .flatMap { params ->
                val facebookRewardedAdapter = FacebookRewardedAdapter(application, params)
                success(facebookRewardedAdapter)
            }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, Any> {
        return success(createServerBidderAdapter())
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, Any> {
                // The token is read when bid parameters are requested, not when the adapter is
                // created.
                val bidderToken = bidderTokenProviderCache.fetchToken()
                // A null, empty or whitespace-only token gives InvalidConfiguration; any other
                // token is sent under the "buyer_uid" key.
                return if (bidderToken.isNullOrBlank()) {
                    error(AdapterLoadError.InvalidConfiguration)
                } else {
                    val serverParams = ServerBidderAdapterResponse(mapOf("buyer_uid" to bidderToken))
                    success(serverParams)
                }
            }
        }
    }

    override suspend fun initialize(
        adLoadParams: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Any> {
        if (isChildDirectedTestMode(adLoadParams)) {
            return coppaNotSupported()
        }
        // Parsing happens before the prefetch is launched, and the prefetch runs even if parsing
        // failed.
        val initParams = FacebookInitParams.parse(adLoadParams)
        // Prefetches the bidder token in the background
        coroutineScope.launch {
            bidderTokenProviderCache.setApplicationContext(applicationContext)
            bidderTokenProviderCache.fetchToken()
        }
        // The returned value depends only on parsing and SDK initialization, never on the
        // prefetch.
        return initParams.flatMap { params ->
            initializeWithCallback(params, applicationContext)
        }
    }

    override suspend fun isInitialized(
        adLoadParams: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Any> {
        // Always a success; a false value means the SDK is not initialized and is not an error.
        return success(AudienceNetworkAds.isInitialized(applicationContext))
    }

    private suspend fun initializeWithCallback(
        initParams: FacebookInitParams,
        applicationContext: Context,
    ): Either<AdapterLoadError, Any> {
        // Suspends until onInitResult resumes the continuation from the SDK's listener.
        return wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Any>> ->
            initializeAudienceNetwork(applicationContext, initParams, continuation)
        }
    }

    private fun initializeAudienceNetwork(
        applicationContext: Context,
        initParams: FacebookInitParams,
        continuation: SafeContinuation<Either<AdapterLoadError, Any>>
    ) {
        val initSettings: AudienceNetworkAds.InitSettingsBuilder =
            AudienceNetworkAds.buildInitSettings(applicationContext)
        // Placement ids are copied into a list and the mediation name is passed on to the SDK.
        initSettings.withPlacementIds(initParams.placementIds.toList())
        initSettings.withMediationService(initParams.mediationName)
        // The listener must be set before initialize() is called, or the result never reaches the
        // continuation and the caller stays suspended.
        initSettings.withInitListener(AudienceNetworkAds.InitListener {
            onInitResult(
                continuation,
                it
            )
        })
        initSettings.initialize()
    }

    private fun onInitResult(
        continuation: SafeContinuation<Either<AdapterLoadError, Any>>,
        result: AudienceNetworkAds.InitResult
    ) {
        // A success resumes with Unit; a failure logs the SDK's details and resumes with the
        // generic Initialization error, so those details appear only in the log.
        val resultTry = if (result.isSuccess) {
            XMediatorLogger.debug(Category.facebook) { getInitSuccessMessage() }
            success(Unit)
        } else {
            XMediatorLogger.error(Category.facebook) { buildInitErrorMessage(result) }
            error(AdapterLoadError.Initialization)
        }
        continuation.resume(resultTry)
    }

    private fun applyTestMode(loadParams: FacebookLoadParams) {
        // AdSettings is process-wide, so the flag from the most recent parsed load applies to
        // every later ad as well.
        AdSettings.setTestMode(loadParams.isTest)
    }
}
