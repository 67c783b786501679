/*
 * Connects the Vungle SDK to the mediation core: it starts the SDK, builds banner, interstitial
 * and rewarded adapters, and supplies bidding tokens for server-side bidding. Each entry point
 * that parses params pushes the parsed consent into VunglePrivacySettings before it hands off. The
 * application context stored by initialize is the state shared with the server bidder adapters, so
 * initialize must run before getServerParams can succeed. Callback-style SDK calls are bridged to
 * suspend functions through wrapCallback, and each listener resumes the given continuation with a
 * success or error Either.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.loggerCategory
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Set by initialize and read by getServerParams. It stays null until initialize runs, and
     * until then every bid token request fails with an Initialization error.
     */
    private var context: Context? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either {
        // The context is stored before params are validated, so even a failed initialize leaves a
        // context for bidding token requests.
        context = applicationContext
        val initParams = VungleInitParams.fromParams(params)

        return if (initParams != null) {
            // Consent is pushed to VunglePrivacySettings before VungleAds.init is called.
            applyConsent(initParams.consent)
            // Suspends until the InitializationListener in initVungle resumes the continuation
            // with success(Unit) or with a RequestFailed error.
            wrapCallback { initVungle(initParams, applicationContext, it) }
        } else error(AdapterLoadError.Initialization)
    }

    /**
     * Ignores params and reports the SDK's own initialization state inside a successful Either.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either =
        success(VungleAds.isInitialized())

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either {
        // A missing or blank placement_id yields InvalidConfiguration, and in that case no consent
        // is applied.
        val loadParams = VungleLoadParams.fromParams(params)
        return if (loadParams != null) {
            // Consent is applied again from each load's params before the adapter is returned.
            applyConsent(loadParams.consent)
            success(
                VungleBannerAdapter(
                    activityWeakReference = activityWeakReference,
                    application = application,
                    vungleLoadParams = loadParams,
                    bannerSize = bannerSize,
                )
            )
        } else error(AdapterLoadError.InvalidConfiguration)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either {
        val vungleLoadParams = VungleLoadParams.fromParams(params)
        return if (vungleLoadParams != null) {
            applyConsent(vungleLoadParams.consent)
            success(
                VungleInterstitialAdapter(
                    activityWeakReference = activityWeakReference,
                    application = application,
                    vungleLoadParams = vungleLoadParams,
                )
            )
        } else error(AdapterLoadError.InvalidConfiguration)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either {
        val loadParams = VungleLoadParams.fromParams(params)
        return if (loadParams != null) {
            applyConsent(loadParams.consent)
            success(
                VungleRewardedAdapter(
                    activityWeakReference = activityWeakReference,
                    application = application,
                    vungleLoadParams = loadParams,
                )
            )
        } else error(AdapterLoadError.InvalidConfiguration)
    }

    /**
     * All three ad formats share one bidder adapter implementation, because the token request
     * takes only the context.
     */
    override fun createBannerServerBidderAdapter(): Either = createServerBidderAdapter()

    override fun createInterstitialServerBidderAdapter(): Either = createServerBidderAdapter()

    override fun createVideoServerBidderAdapter(): Either = createServerBidderAdapter()

    private fun createServerBidderAdapter(): Either = success(object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either {
            // Fails fast with an Initialization error when initialize has never stored a context.
            val appContext = context ?: return error(AdapterLoadError.Initialization)

            return wrapCallback { fetchBiddingToken(appContext, it) }
        }

        private fun fetchBiddingToken(
            appContext: Context,
            continuation: SafeContinuation,
        ) {
            VungleAds.getBiddingToken(
                appContext,
                object : BidTokenCallback {
                    override fun onBidTokenCollected(bidToken: String) {
                        XMediatorLogger.info(Category.loggerCategory) {
                            "onBidTokenCollected: $bidToken"
                        }
                        // Returns the token in the server params under the buyer_uid key.
                        continuation.resume(
                            success(
                                ServerBidderAdapterResponse(
                                    params = mapOf("buyer_uid" to bidToken)
                                )
                            )
                        )
                    }

                    override fun onBidTokenError(errorMessage: String) {
                        XMediatorLogger.info(Category.loggerCategory) {
                            "onBidTokenError: $errorMessage"
                        }
                        // A token error is reported as an Initialization error, and its message is
                        // only logged.
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                })
        }
    })

    private fun initVungle(
        params: VungleInitParams,
        applicationContext: Context,
        continuation: SafeContinuation,
    ) {
        VungleAds.init(
            applicationContext,
            params.appId,
            object : InitializationListener {
                override fun onSuccess() {
                    continuation.resume(success(Unit))
                }

                // The SDK error code and localized message are carried into RequestFailed, so
                // callers can see why init failed.
                override fun onError(vungleError: VungleError) {
                    XMediatorLogger.error(Category.loggerCategory) { "initVungle: ${vungleError.localizedMessage} - ${vungleError.message})" }
                    continuation.resume(
                        error(
                            AdapterLoadError.RequestFailed(
                                adapterCode = vungleError.code,
                                reason = vungleError.localizedMessage
                            )
                        )
                    )
                }
            }
        )
    }

    /**
     * Consent is applied in this order: vendor (GDPR) consent, then CCPA, then COPPA. Each setter
     * skips null values, so a missing flag makes no SDK call and leaves whatever was set earlier.
     */
    private fun applyConsent(consent: Consent) {
        applyVendorConsent()
        setCcpaConsent(consent.doNotSell)
        setCoppaConsent(consent.isChildDirected)
    }

    private fun applyVendorConsent() {
        val sb = StringBuilder()
        sb.append("Setting setHasUserConsent of vendorId:")
        // GDPR status is set only once Consent.vendorId has been parsed from some params.
        // Otherwise only the bare log prefix is written.
        Consent.vendorId?.let {
            sb.append(" $it")
            val hasPurposeConsent = ConsentUtils.hasAcConsent(it)
            sb.append(" with value: $hasPurposeConsent")
            setGdprConsent(hasPurposeConsent)
        }
        XMediatorLogger.debug(Category.loggerCategory) { sb.toString() }
    }

    private fun setGdprConsent(hasUserConsent: Boolean?) {
        // A null consent result skips the call, so the SDK's GDPR status is not changed.
        hasUserConsent ?: return

        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    private fun setCoppaConsent(isChildDirect: Boolean?) {
        isChildDirect ?: return
        // The flag is passed straight through, so isChildDirected true sets COPPA status true.
        VunglePrivacySettings.setCOPPAStatus(isChildDirect)
    }

    private fun setCcpaConsent(doNotSell: Boolean?) {
        doNotSell ?: return
        // Vungle takes an opt-in flag while the param is an opt-out. So doNotSell true sends
        // setCCPAStatus(false), and doNotSell false sends true.
        VunglePrivacySettings.setCCPAStatus(!doNotSell)
    }
}
