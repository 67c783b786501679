/*
 * Connects the InMobi SDK to the mediation core: it initializes the SDK, builds banner and
 * fullscreen ad adapters, and supplies bidder tokens for server-side bidding. Each entry point
 * first parses its raw parameter map into InMobiInitParams or InMobiLoadParams, and returns the
 * parse error unchanged on failure. Consent values from the maps accumulate in the shared
 * consentData JSON object. That object is handed to InMobiSdk.init during initialization and sent
 * again through updateGDPRConsent before each adapter is created. A successful init callback
 * stores the parsed params in singleInit, whose initialize method isInitialized calls with freshly
 * parsed params.
 */
package com.drabenex.xmediator.mediation.inmobi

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
import com.drabenex.xmediator.mediation.inmobi.utils.getLoggerCategory
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject
import java.lang.ref.WeakReference

class XMediatorInmobiMediationNetwork : MediationNetwork, ServerBidderNetwork {

    private val singleInit = SingleInit()
    /**
     * Mutable consent state shared by every call on this instance. Keys are overwritten but never
     * removed, so values from an earlier params map stay until a later map supplies new ones.
     */
    private val consentData = JSONObject()

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<Unit, InitializationError> {
        // Consent is written into consentData before init so that InMobiSdk.init receives it. The
        // child-directed flag is not applied here, only in the adapter factories.
        applyUserConsent(params)
        return when (val either = InMobiInitParams.fromMap(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                // Shadows the raw map, so from here on only the parsed init params are used.
                val params = either.value
                if (params.verbose) {
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
                    XMediatorLogger.debug(Category.getLoggerCategory) { setLogLevelMessage() }
                }
                awaitInitialization(applicationContext, params)
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<Unit, InitializationError> {
        // Parses the same map as initialize and returns either singleInit's answer or the parse
        // error.
        return when (val either = InMobiInitParams.fromMap(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> singleInit.initialize(either.value)
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>?
    ): Either<MediationAdapter, AdapterLoadError> {
        // Runs before parsing, so consent and age settings reach the SDK even when the load params
        // turn out to be invalid.
        applyPrivacySettings(params)
        return when (val either = InMobiLoadParams.fromMap(params.orEmpty())) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(
                InMobiBannerAdapter(
                    application,
                    either.value,
                    bannerSize
                )
            )
        }
    }

    /**
     * Banner, interstitial and video each get a new, identical token-based bidder adapter from
     * createServerBidderAdapter.
     */
    override fun createBannerServerBidderAdapter(): Either<ServerBidderAdapter, Unit> {
        return success(createServerBidderAdapter())
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>?
    ): Either<MediationAdapter, AdapterLoadError> {
        applyPrivacySettings(params)
        return when (val either = InMobiLoadParams.fromMap(params.orEmpty())) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(
                InMobiFullscreenAdapter(
                    application,
                    either.value
                )
            )
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<ServerBidderAdapter, Unit> {
        return success(createServerBidderAdapter())
    }

    /**
     * Rewarded ads are built with InMobiFullscreenAdapter in exactly the same way as
     * interstitials.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>?
    ): Either<MediationAdapter, AdapterLoadError> {
        applyPrivacySettings(params)
        return when (val either = InMobiLoadParams.fromMap(params.orEmpty())) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(
                InMobiFullscreenAdapter(
                    application,
                    either.value
                )
            )
        }
    }

    override fun createVideoServerBidderAdapter(): Either<ServerBidderAdapter, Unit> {
        return success(createServerBidderAdapter())
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<ServerBidderAdapterResponse, AdapterLoadError> {
                // The token is read each time bid params are requested, not when the adapter is
                // created, so each request sees the SDK's current token.
                val bidderToken = InMobiSdk.getToken()
                XMediatorLogger.debug(Category.getLoggerCategory) { buyerUidMessage(bidderToken) }
                // A null, empty or whitespace-only token yields InvalidConfiguration; any other
                // token is sent under the buyer_uid key.
                return if (bidderToken.isNullOrBlank()) {
                    error(AdapterLoadError.InvalidConfiguration)
                } else {
                    success(
                        ServerBidderAdapterResponse(
                            mapOf("buyer_uid" to bidderToken)
                        )
                    )
                }
            }

            private fun buyerUidMessage(bidderToken: String?) = "buyerUID: $bidderToken"
        }
    }

    private suspend fun awaitInitialization(
        applicationContext: Context,
        inMobiInitParams: InMobiInitParams
    ): Either<Unit, InitializationError> {
        // wrapCallback suspends this call until the listener below calls it.resume with a success
        // or an error.
        return wrapCallback {
            InMobiSdk.init(applicationContext, inMobiInitParams.sdkKey,consentData,
                object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        // A non-null Error means failure, and singleInit is left untouched, so
                        // only successful inits store params.
                        if (error != null) {
                            XMediatorLogger.error(Category.getLoggerCategory) { "Initialization: error ${error.message}" }
                            it.resume(error(AdapterLoadError.Initialization))
                        } else {
                            XMediatorLogger.debug(Category.getLoggerCategory) { "Initialization: success" }
                            // The params are stored before resuming, so they are in place by the
                            // time the suspended caller continues.
                            singleInit.setInitParams(inMobiInitParams)
                            it.resume(success(Unit))
                        }
                    }
                })
        }
    }

    private fun applyPrivacySettings(params: Map<String, Any?>) {
        // consentData must be filled before updateGDPRConsent sends it; the age flag goes to the
        // SDK through its own call.
        applyUserConsent(params)
        applyChildDirected(params)
        InMobiSdk.updateGDPRConsent(consentData);

    }

    /**
     * Acts only when the consent entry is an actual Boolean. A missing key, or a value of another
     * type such as the string "true", leaves consentData unchanged.
     */
    private fun applyUserConsent(params: Map<String, Any?>) {
        (params.get(
            INMOBI_USER_CONSENT_KEY
        ) as? Boolean)?.let{
            XMediatorLogger.debug(Category.getLoggerCategory) { "Setting setHasUserConsent with value: $it" }
            consentData.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, it);
            // Exact match on "eea". For example, consent true with area "eea" stores
            // available=true and gdpr-applies "1"; any other area value, or none, stores "0".
            if (params[INMOBI_ECONOMIC_AREA_KEY] == "eea") {
                consentData.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "1");
            } else {
                consentData.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "0");
            }
        }
    }


    /**
     * Calls setIsAgeRestricted only when the flag is a Boolean; otherwise the SDK's age
     * restriction is not touched.
     */
    private fun applyChildDirected(params: Map<String, Any?>) {
        (params[INMOBI_UNITY_IS_CHILD_DIRECTED_KEY] as? Boolean)?.let {
            InMobiSdk.setIsAgeRestricted(
                it
            )
        }
    }


    companion object {
        /**
         * Keys read from the params maps; each value found under them is type-checked before use.
         */
        private const val INMOBI_USER_CONSENT_KEY = "com_drabenex_xmediator_has_user_consent"
        private const val INMOBI_ECONOMIC_AREA_KEY = "com_drabenex_xmediator_economic_area"
        private const val INMOBI_UNITY_IS_CHILD_DIRECTED_KEY = "com_weldedor_xmediator_is_child_directed"

        private fun setLogLevelMessage(): String {
            return "setLogLevel ERROR"
        }
    }
}
