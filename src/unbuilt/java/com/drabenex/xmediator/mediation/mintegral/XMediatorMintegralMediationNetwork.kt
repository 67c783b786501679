/*
 * Adapts the Mintegral SDK to the mediation interfaces by parsing raw parameter maps into typed
 * params and using them for SDK setup and ad adapters. Banner, interstitial and rewarded loads
 * each parse load params, apply the child-directed setting to the shared SDK instance, then build
 * a format-specific adapter. Initialization runs the SDK init on the main thread and suspends the
 * caller until the SDK reports success or failure. On success, the params are stored in
 * `singleInit` and a bidder token fetch is started. Server-bidding adapters for the three formats
 * share one implementation that reads a token from `bidderTokenCache`.
 */
package com.drabenex.xmediator.mediation.mintegral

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
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.MBridgeSDKImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class XMediatorMintegralMediationNetwork : MediationNetwork, ServerBidderNetwork {

    private val adapterFactory = CustomAdapterFactory()
    /**
     * Receives the init params only in the SDK's success callback; `isInitialized` builds its
     * answer from this object.
     */
    private val singleInit = SingleInit()
    /**
     * Gets its context in `initMintegral` and is queried both right after a successful init and on
     * every server-bid request.
     */
    private val bidderTokenCache = BidderTokenProviderCache()
    /**
     * The SupervisorJob means a failing child, such as a token fetch that throws, does not cancel
     * the scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private fun createServerBidderAdapter(): ServerBidderAdapter =
        object : ServerBidderAdapter {
            // A null token becomes an Initialization error. Any other token is sent as
            // `buyer_uid`, together with the fixed `sdk_version` string.
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
                when (val token = bidderTokenCache.fetchToken()) {
                    null -> AdapterLoadError.Initialization.error()
                    else -> ServerBidderAdapterResponse(
                        mapOf(
                            "buyer_uid" to token,
                            "sdk_version" to "MAL_17.1.71"
                        )
                    ).success()
                }
        }

    /**
     * Defers to the default from the `MediationNetwork` interface, so this network adds no
     * app-open behaviour of its own.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): CreateAppOpenAdapterResult = super.createAppOpenAdapter(params, application, activityWeakReference)

    /**
     * A parse failure is returned unchanged as the error. Consent is applied before the adapter
     * exists, so the setting is in place for the load.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): CreateBannerAdapterResult = when (val result = MintegralLoadParams.create(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> {
            val loadParams = result.value
            val context = application.applicationContext
            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            // Runs on every load as well as at init, so the current load's child-directed flag
            // reaches the SDK.
            applyConsent(context, mBridgeSDK, loadParams.consent)
            MintegralBannerAdapter(loadParams, activityWeakReference, bannerSize).success()
        }
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): CreateInterstitialAdapterResult = when (val result = MintegralLoadParams.create(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> {
            val loadParams = result.value
            val context = application.applicationContext
            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            applyConsent(context, mBridgeSDK, loadParams.consent)
            // Interstitial passes `false` to the factory, while the rewarded path passes `true`.
            MintegralInterstitialAdapter(
                loadParams,
                activityWeakReference,
                adapterFactory.createAdapter(loadParams, false)
            ).success()
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override suspend fun createNativeAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): CreateNativeAdapterResult = super.createNativeAdapter(params, application, activityWeakReference)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ): CreateRewardedAdapterResult = when (val result = MintegralLoadParams.create(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> {
            val loadParams = result.value
            val context = application.applicationContext
            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            applyConsent(context, mBridgeSDK, loadParams.consent)
            MintegralRewardedAdapter(
                loadParams,
                activityWeakReference,
                adapterFactory.createAdapter(loadParams, true)
            ).success()
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    /**
     * Invalid init params fail at once without touching the SDK. Otherwise the call suspends on
     * Main until `initMintegral` calls its callback, which resumes the continuation.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        context: Context,
        activity: WeakReference<Activity?>
    ): InitializeResult = when (val result = MintegralInitParams.create(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> {
            val initParams = result.value
            withContext(Dispatchers.Main) {
                // The SDK listener calls the callback from exactly one branch, `onInitSuccess` or
                // `onInitFail`, so the continuation is resumed once per listener call.
                wrapCallback { continuation -> initMintegral(initParams, context, continuation::resume) }
            }
        }
    }

    /**
     * Never starts the SDK. It only parses params and hands them to `singleInit`, which only gets
     * params after a successful init.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): IsInitialized = when (val result = MintegralInitParams.create(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> singleInit.initialize(result.value)
    }

    private fun initMintegral(
        params: MintegralInitParams,
        context: Context,
        callback: (InitializeResult) -> Unit
    ) {
        // Set before init starts, so the token fetch that follows a successful init has a context
        // to work with.
        bidderTokenCache.setContext(context)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // Built from the app id and key on the calling thread (Main, via `initialize`), before any
        // privacy settings are applied.
        val configuration = sdk.getMBConfigurationMap(params.appId, params.appKey)

        // Privacy settings are applied off the main thread, the SDK init itself runs on main
        CoroutineScope(Dispatchers.Default).launch {
            // The inner launch starts only after this returns, so consent and do-not-sell are set
            // before `initSdk` runs.
            applyInitParams(context, sdk, params)
            CoroutineScope(Dispatchers.Main).launch {
                sdk.initSdk(configuration, context, params, callback)
            }
        }
    }

    private fun MBridgeSDKImpl.initSdk(
        configuration: Map<String, String>,
        context: Context,
        params: MintegralInitParams,
        callback: (InitializeResult) -> Unit
    ) {
        // The SDK receives the application context rather than whatever context was passed in.
        init(configuration, context.applicationContext, object : SDKInitStatusListener {
            override fun onInitSuccess() {
                // The child-directed flag is applied again once the SDK reports it is ready.
                applyConsent(context, this@initSdk, params.consent)
                // The fetched token is discarded here. Running it on the class scope keeps the
                // callback from waiting on it.
                scope.launch { bidderTokenCache.fetchToken() }
                // Stored before the callback fires, so by the time `initialize` resumes,
                // `isInitialized` can see these params.
                singleInit.setInitParams(params)
                callback(Unit.success())
                XMediatorLogger.debug(Category.mintegralCategory) {
                    "Init: Success with consent status : ${getConsentStatus(context)}"
                }
            }

            override fun onInitFail(error: String) {
                XMediatorLogger.error(Category.mintegralCategory) { "Init: $error" }
                // Failure leaves `singleInit` without params and surfaces as a generic
                // Initialization error; the SDK's message appears only in the log.
                callback(AdapterLoadError.Initialization.error())
            }
        })
    }

    private fun applyInitParams(applicationContext: Context, sdk: MBridgeSDKImpl, initParams: MintegralInitParams) {
        sdk.applyConsentStatus(applicationContext)
        // A null `doNotSell` leaves the SDK's do-not-track setting as it was.
        initParams.consent.doNotSell?.let(sdk::setDoNotTrackStatus)
    }

    private fun applyConsent(applicationContext: Context, sdk: MBridgeSDKImpl, consent: Consent) {
        // A null `childDirected` skips the call entirely, leaving the SDK's current COPPA state
        // unchanged.
        consent.childDirected?.let { sdk.setCoppaStatus(applicationContext, it) }
    }

    private fun MBridgeSDKImpl.applyConsentStatus(applicationContext: Context) {
        // Passes no explicit value, only the context. The log line states that consent comes from
        // the CMP.
        setConsentStatus(applicationContext)
        XMediatorLogger.debug(Category.mintegralCategory) { "Setting setHasUserConsent with CMP" }
    }
}
