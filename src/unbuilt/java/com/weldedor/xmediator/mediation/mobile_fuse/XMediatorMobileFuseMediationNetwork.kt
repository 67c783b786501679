/*
 * Connects MobileFuse to the mediation framework: initialize applies test mode and privacy
 * settings, hands context to the shared bidder, waits for the SDK and records the outcome in an
 * atomic flag that isInitialized reports. The banner, interstitial and rewarded factories each
 * parse load parameters, reapply privacy from that request's consent and wrap the result in an
 * adapter, failing with InvalidConfiguration when parsing fails. The three server-bidder factories
 * return the same MobileFuseBidder, so its state, including the context set during initialize, is
 * shared.
 */
package com.weldedor.xmediator.mediation.mobile_fuse

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.xmediator.mediation.mobile_fuse.internal.Consent
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseBannerAdapter
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseBidder
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseInitParams
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseInitializer
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseInterstitialAdapter
import com.weldedor.xmediator.mediation.mobile_fuse.internal.MobileFuseRewardedAdapter
import com.weldedor.xmediator.mediation.mobile_fuse.internal.config
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class XMediatorMobileFuseMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {
    /**
     * False until an initialize call completes; it then holds whether that attempt succeeded, so a
     * failed retry turns it back to false.
     */
    private val initialized = AtomicBoolean(false)

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> =
        with(params) {
            // The test flag accepts either a Boolean or a string: its toString is parsed
            // case-insensitively, so "TRUE" gives true, "yes" gives false and a missing key gives
            // false.
            val initParams =
                MobileFuseInitParams(
                    isTest = this["test"]?.toString()?.toBoolean() ?: false,
                    consent =
                        Consent(
                            hasUserConsent = this["com_drabenex_xmediator_has_user_consent"] as? Boolean,
                            doNotSell = this["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                            isChildDirected = this["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                            economicArea = this["com_drabenex_xmediator_economic_area"]?.toString(),
                            reset = this["reset_consent"] as? Boolean,
                        ),
                )

            XMediatorLogger.info(Category.config) {
                "Initializing MobileFuse (test=${initParams.isTest})"
            }

            // Test mode and privacy are set before awaiting initialization so they are already in
            // place when the SDK starts; privacy is an SDK-wide setting that later adapter
            // factories overwrite.
            MobileFuseSettings.setTestMode(initParams.isTest)
            configurePrivacy(initParams.consent)

            // Hand context and activity to the bidder
            MobileFuseBidder.setContext(applicationContext, activity)

            // Suspends until the initializer reports a result; that Either is returned unchanged
            // to the caller.
            val initResult =
                MobileFuseInitializer.awaitInitialization()

            XMediatorLogger.info(Category.config) {
                "MobileFuse initialized: ${initResult.isSuccess}"
            }
            initialized.set(initResult.isSuccess)

            return initResult
        }

    /**
     * Ignores its arguments and reports only the flag written by initialize.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        return success(initialized.get())
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // A null parse result, which happens only for a missing or blank placement_id, ends here
        // with InvalidConfiguration before any SDK call.
        val loadParams =
            MobileFuseLoadParams.LoadParamsParser.fromParams(params)
                ?: return error(AdapterLoadError.InvalidConfiguration)

        // Reapplies privacy from this request's consent; since the preferences are SDK-wide, the
        // most recent adapter creation decides what every loaded ad uses.
        configurePrivacy(loadParams.consent)

        return success(
            MobileFuseBannerAdapter(
                loadParams = loadParams,
                activityWeakReference = activityWeakReference,
                bannerSize = bannerSize,
            ),
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, FullscreenAdapter> {
        val loadParams =
            MobileFuseLoadParams.LoadParamsParser.fromParams(params)
                ?: return error(AdapterLoadError.InvalidConfiguration)

        configurePrivacy(loadParams.consent)

        return success(MobileFuseInterstitialAdapter(loadParams, activityWeakReference))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams =
            MobileFuseLoadParams.LoadParamsParser.fromParams(params)
                ?: return error(AdapterLoadError.InvalidConfiguration)

        configurePrivacy(loadParams.consent)

        return success(MobileFuseRewardedAdapter(loadParams, activityWeakReference))
    }

    /**
     * Each call hands back the same bidder instance rather than a new one.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(MobileFuseBidder)
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(MobileFuseBidder)
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(MobileFuseBidder)
    }

    /**
     * Builds a fresh preference set on each call, so nothing from an earlier call carries over;
     * the TCF string comes from ConsentUtils, not from the consent argument.
     */
    private fun configurePrivacy(consent: Consent) {
        val privacyBuilder = MobileFusePrivacyPreferences.Builder()

        // IAB Transparency & Consent Framework
        val iabConsentString = ConsentUtils.getTcString()
        privacyBuilder.setIabConsentString(iabConsentString)

        // US Privacy String
        val usPrivacy =
            when (consent.doNotSell) {
                true -> "1YY-"
                false -> "1YN-"
                null -> "1---"
            }
        privacyBuilder.setUsPrivacyConsentString(usPrivacy)

        // COPPA
        val isCoppa = consent.isChildDirected ?: false
        privacyBuilder.setSubjectToCoppa(isCoppa)

        // Apply the preferences
        MobileFuse.setPrivacyPreferences(privacyBuilder.build())

        // Logs the preferences read back from the SDK after setting them, which shows what the SDK
        // actually holds.
        XMediatorLogger.debug(Category.config) {
            "Privacy preferences updated: ${MobileFuse.getPrivacyPreferences()}"
        }
    }
}
