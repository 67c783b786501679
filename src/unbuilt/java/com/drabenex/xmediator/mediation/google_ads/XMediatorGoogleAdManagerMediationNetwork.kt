/*
 * Connects Google ad SDK wrapper classes to the mediation layer for banner, interstitial,
 * rewarded, native and app open ads. Each create*Adapter call parses params into AdConfig2 and
 * returns the parse error unchanged on failure. On success it applies COPPA privacy and then
 * consent through GoogleConsentUtils, and only after that constructs the format-specific adapter.
 * Each adapter gets an AdLogger tagged with the config's network name, placement and instance id.
 * initialize applies COPPA from the init params and delegates to MediationInitializer, whose
 * shared initialized flag isInitialized reports.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.AppOpenAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.internal.AdConfig2
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsNativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAppOpenAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleConsentUtils
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.MediationInitializer
import java.lang.ref.WeakReference

class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * The requested banner size and the weak activity reference are passed through to the banner
     * adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // A malformed config returns before privacy or consent is touched.
        val config = when (val parsed = AdConfig2.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // Privacy and consent are applied on every adapter creation, not just at init, so each
        // placement's config sets the SDK state before its adapter is built.
        GoogleConsentUtils.applyPrivacy(coppa = config.privacy.coppa)
        GoogleConsentUtils.applyConsent(consent = config.consent, application = application)
        // A new AdLogger is built per adapter, so log lines can be told apart by placement and
        // instance id.
        return GoogleBannerAdapter2(
            config = config,
            application = application,
            adLogger = AdLogger(
                category = LogTags.logTag,
                networkName = config.networkName,
                placement = config.placement,
                instanceId = config.instanceId
            ),
            activityWeakReference = activityWeakReference,
            bannerSize = bannerSize,
        ).success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same parse, privacy, consent and build sequence as the banner path, minus the banner
        // size.
        val config = when (val parsed = AdConfig2.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        GoogleConsentUtils.applyPrivacy(coppa = config.privacy.coppa)
        GoogleConsentUtils.applyConsent(consent = config.consent, application = application)
        return GoogleInterstitialAdapter(
            config = config,
            application = application,
            adLogger = AdLogger(
                category = LogTags.logTag,
                networkName = config.networkName,
                placement = config.placement,
                instanceId = config.instanceId
            ),
            activityWeakReference = activityWeakReference
        ).success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same parse, privacy, consent and build sequence, producing the rewarded adapter.
        val config = when (val parsed = AdConfig2.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        GoogleConsentUtils.applyPrivacy(coppa = config.privacy.coppa)
        GoogleConsentUtils.applyConsent(consent = config.consent, application = application)
        return GoogleAdsRewardedAdapter(
            config = config,
            application = application,
            adLogger = AdLogger(
                category = LogTags.logTag,
                networkName = config.networkName,
                placement = config.placement,
                instanceId = config.instanceId
            ),
            activityWeakReference = activityWeakReference
        ).success()
    }

    override suspend fun createNativeAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        // Same parse, privacy, consent and build sequence, producing the native adapter.
        val config = when (val parsed = AdConfig2.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        GoogleConsentUtils.applyPrivacy(coppa = config.privacy.coppa)
        GoogleConsentUtils.applyConsent(consent = config.consent, application = application)
        return GoogleAdsNativeAdapter(
            config = config,
            application = application,
            adLogger = AdLogger(
                category = LogTags.logTag,
                networkName = config.networkName,
                placement = config.placement,
                instanceId = config.instanceId,
            ),
            activityWeakReference = activityWeakReference,
        ).success()
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // Same parse, privacy, consent and build sequence, producing the app open adapter.
        val config = when (val parsed = AdConfig2.parse(params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        GoogleConsentUtils.applyPrivacy(coppa = config.privacy.coppa)
        GoogleConsentUtils.applyConsent(consent = config.consent, application = application)
        return GoogleAppOpenAdapter(
            config = config,
            application = application,
            adLogger = AdLogger(
                category = LogTags.logTag,
                networkName = config.networkName,
                placement = config.placement,
                instanceId = config.instanceId,
            ),
            activityWeakReference = activityWeakReference,
        ).success()
    }

    override suspend fun initialize(
        params: Map<String, String>,
        applicationContext: Context,
        activity: WeakReference<out Activity>?
    ): Either<AdapterLoadError, Unit> {
        // GoogleInitParams.parse returns the params directly rather than an Either, so initialize
        // has no parse-error branch.
        val initParams = GoogleInitParams.parse(params)
        // At init only COPPA comes from the init params; full consent is applied later, per
        // adapter, from each AdConfig2.
        GoogleConsentUtils.applyPrivacy(coppa = initParams.consent.coppa)
        // The Either returned by MediationInitializer is passed straight through as the init
        // result.
        return MediationInitializer.initialize(applicationContext = applicationContext, googleInitParams = initParams)
    }

    override suspend fun isInitialized(
        params: Map<String, String>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // params and applicationContext are not read; the shared MediationInitializer flag is
        // wrapped in success, so this never returns an error.
        return MediationInitializer.initialized.success()
    }
}
