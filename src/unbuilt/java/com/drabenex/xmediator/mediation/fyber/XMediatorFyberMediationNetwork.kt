/*
 * Connects the Fyber SDK (InneractiveAdManager) to the mediation layer. initialize parses the init
 * params, starts SDK initialization and suspends until the SDK callback resumes the coroutine with
 * success or an Initialization error. On success the callback may wipe stored privacy data,
 * reapplies consent and records the params in singleInit, which isInitialized later checks. Each
 * create*Adapter call parses its load params and pushes consent into the process-wide SDK before
 * building a banner adapter, or a fullscreen adapter shared by interstitial and rewarded. Because
 * the SDK holds one global consent state, every call rewrites the US privacy string.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyberCategory
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorFyberMediationNetwork : MediationNetwork {

    /**
     * Written only by the successful init callback and read by isInitialized, so this instance's
     * init state lives here rather than in the SDK.
     */
    private val singleInit: SingleInit = SingleInit()

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // A parse failure returns the parse error as the adapter result right away, so no consent
        // is pushed to the SDK for malformed params.
        val loadParams = when (val parsed = FyberLoadParams.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // Consent is set on the SDK before the adapter exists, so whatever the adapter later does
        // already runs under these flags.
        applyConsent(consent = loadParams.consent)
        return FyberBannerAdapter(loadParams, application).success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val loadParams = when (val parsed = FyberLoadParams.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        applyConsent(consent = loadParams.consent)
        // Interstitial and rewarded share one fullscreen adapter type built from the same load
        // params.
        return FyberFullscreenAdapter(loadParams).success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = when (val parsed = FyberLoadParams.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        applyConsent(consent = loadParams.consent)
        return FyberFullscreenAdapter(loadParams).success()
    }

    override suspend fun initialize(
        params: Map<String, String>,
        applicationContext: Context,
        activity: WeakReference<out Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Bad init params end here, before the SDK is touched.
        val fyberInitParams = when (val parsed = FyberInitParams.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        return awaitFyberInit(applicationContext, fyberInitParams)
    }

    override suspend fun isInitialized(params: Map<String, String>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        return when (val parsed = FyberInitParams.parse(params)) {
            is Either.Error -> parsed.error.error()
            is Either.Success -> singleInit.checkInitialization(fyberInitParams = parsed.value)
        }
    }

    /**
     * With vendor id 5 and status true the message reads "Consent status of vendorId: 5 with
     * value: true"; a null id leaves only the prefix, and a null status drops the value part.
     */
    private fun logConsent() {
        val message = StringBuilder("Consent status of vendorId:")
        Consent.tCFVendorId?.let { vendorId ->
            message.append(" $vendorId")
            ConsentUtils.hasTcConsent(vendorId)?.let { status ->
                message.append(" with value: $status")
            }
        }

        XMediatorLogger.debug(Category.fyberCategory()) { message.toString() }
    }

    /**
     * wrapCallback hands a SafeContinuation to the SDK call and suspends until onFyberInitStatus
     * resumes it.
     */
    private suspend fun awaitFyberInit(applicationContext: Context, fyberInitParams: FyberInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback { safeContinuation -> startFyberInit(applicationContext, fyberInitParams, safeContinuation) }

    private fun startFyberInit(context: Context, params: FyberInitParams, safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>) =
        InneractiveAdManager.initialize(
            context,
            params.appId
        ) { status -> onFyberInitStatus(params, safeContinuation, status) }

    private fun onFyberInitStatus(
        params: FyberInitParams,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        status: FyberInitStatus
    ) {
        // The order matters: old data is cleared before the new consent is applied, so a reset
        // cannot erase fresh values, and params are stored only after success, so a failed init
        // leaves singleInit unchanged.
        if (status == FyberInitStatus.SUCCESSFULLY) {
            XMediatorLogger.debug(Category.fyberCategory()) { "Initialization: ${status.name}" }
            clearConsent(params)
            applyConsent(params.consent)
            singleInit.setInitParams(params)
            continuation.resume(Unit.success())
        } else {
            XMediatorLogger.error(Category.fyberCategory()) { "Initialization: error ${status.name}" }
            // Failure resumes with an Initialization error and records nothing, so isInitialized
            // keeps its earlier answer.
            continuation.resume(AdapterLoadError.Initialization.error())
        }
    }

    private fun clearConsent(params: FyberInitParams) {
        // resetConsent false keeps the GDPR and US privacy data the SDK already holds.
        if (!params.resetConsent) return
        InneractiveAdManager.clearGdprConsentData()
        InneractiveAdManager.clearUSPrivacyString()
    }

    private fun applyConsent(consent: Consent) {
        applyGdprConsent()
        applyUsPrivacy(consent.doNotSell)
        applyCoppa(consent.isChildDirected)
    }

    private fun applyGdprConsent() {
        logConsent()
        // A null TC string sets nothing, so the SDK keeps any GDPR string set earlier.
        ConsentUtils.getTcString()?.let {
            InneractiveAdManager.setGdprConsentString(it)
        }
    }

    // IAB US Privacy string; "1---" when the opt-out status is unknown
    private fun applyUsPrivacy(doNotSell: Boolean?) {
        when (doNotSell) {
            null -> InneractiveAdManager.setUSPrivacyString("1---")
            // True gives the opted-out form and false the not-opted-out form, so the string is
            // always rewritten.
            true -> InneractiveAdManager.setUSPrivacyString("1YY-")
            false -> InneractiveAdManager.setUSPrivacyString("1YN-")
        }
    }

    private fun applyCoppa(isChildDirected: Boolean?) {
        // Only true calls the SDK; false or null make no call, so a COPPA flag set earlier is not
        // undone here.
        if (isChildDirected == true) {
            InneractiveAdManager.currentAudienceAppliesToCoppa()
        }
    }
}
