/*
 * Connects the Google ads SDK to the mediation core in two roles: as a client-side bidder that
 * builds bidder objects for each format, and as a mediation network that wraps those objects into
 * banner, interstitial and rewarded adapters. initialize or isInitialized builds a GoogleAdsConfig
 * and stores it in config, which every later factory reads, and the bidder factories refuse to run
 * until it exists. Each bidder factory applies consent, builds an AdConfig, a logger, a request
 * factory and an eCPM estimator, and returns an object of the type that the matching
 * create*Adapter method later expects under the "google-ad" key. Config flags decide whether the
 * Shared broker, the interstitial mode or the response store is passed along.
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
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BannerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.InterstitialBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.RewardedBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.google_ads.internal.AdConfig
import com.drabenex.xmediator.mediation.google_ads.internal.AdFormatTag
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestFactory
import com.drabenex.xmediator.mediation.google_ads.internal.AdResponseLoader
import com.drabenex.xmediator.mediation.google_ads.internal.AdResultBroker
import com.drabenex.xmediator.mediation.google_ads.internal.BidderResponseStore
import com.drabenex.xmediator.mediation.google_ads.internal.ConsentSettings
import com.drabenex.xmediator.mediation.google_ads.internal.EcpmEstimator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsConfig
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleConsentUtils
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialMode
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.MediationInitializer

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers

@Suppress("KDocMissingDocumentation", "unused")
public class XMediatorGoogleAdsClientBiddingNetwork : ClientBidderNetwork, MediationNetwork {

    @JvmField
    var config: GoogleAdsConfig? = null

    override suspend fun initialize(
        settings: Map<String, Any?>,
        context: Context,
        activityRef: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit> {
        // The config is stored before consent is applied and the SDK is started, so it stays set
        // even if MediationInitializer.initialize returns an error.
        val config = GoogleAdsConfig.create(context, settings)
        this.config = config
        // Consent from the config's region is applied before MediationInitializer runs, and the
        // bidder factories repeat this call each time they build a bidder.
        GoogleConsentUtils.applyConsent(config.settings.adConfig.consentRegion)
        return MediationInitializer.initialize(context, config.settings)
    }

    override suspend fun isInitialized(
        settings: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> {
        // This call rebuilds and overwrites config as a side effect, so an instance that is only
        // checked here, never initialized, still gets the config the factories need. The flag
        // comes from MediationInitializer and is always wrapped in success.
        config = GoogleAdsConfig.create(context, settings)
        return success(MediationInitializer.initialized)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        args: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Both keys are required, and the safe casts turn a missing key or a wrong type into null.
        // For example, placement "p" with a GoogleRewardedBidderAdapter under "google-ad" fails
        // the cast and yields RequestFailed(100001). The expected type is the one
        // createBannerBidderAdapter returns.
        val placement = args["google-placement-id"] as? String
        val googleAd = args["google-ad"] as? GoogleBannerBidderAdapter

        return if (placement != null && googleAd != null) {
            // Optional: this is null when the key is absent or the value is not a String.
            val subNetworkName = args["sub-network-name"] as? String
            val useBroker: AdResultBroker? =
                if (config?.useBannerBroker == true) AdResultBroker.Shared else null
            success(GoogleBannerAdapter(placement, subNetworkName, googleAd, useBroker))
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createInterstitialAdapter(
        args: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val placement = args["google-placement-id"] as? String
        // Interstitials expect the AdResponseLoader built by createInterstitialBidderAdapter
        // rather than a separate Google adapter type.
        val googleAdResponse =
            args["google-ad"] as? AdResponseLoader
        return if (placement != null && googleAdResponse != null) {
            val subNetworkName = args["sub-network-name"] as? String
            // This uses the same null-safe check as the banner broker, so InterstitialMode.Shared
            // is passed only when config exists and its flag is set.
            val interstitialMode =
                if (config?.useInterstitialMode == true) InterstitialMode.Shared else null
            success(
                GoogleInterstitialAdapter(
                    placement,
                    googleAdResponse,
                    subNetworkName,
                    interstitialMode,
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createRewardedAdapter(
        args: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        val placement = args["google-placement-id"] as? String
        val rewardedBidderAdapter =
            args["google-ad"] as? GoogleRewardedBidderAdapter
        return if (placement != null && rewardedBidderAdapter != null) {
            val subNetworkName = args["sub-network-name"] as? String
            // The rewarded adapter reuses the logger held by the bidder object instead of creating
            // its own.
            val adLogger = rewardedBidderAdapter.logger
            // With useBidderStore set, this is the same BidderResponseStore.Shared that
            // createVideoBidderAdapter hands to the bidder, so both sides see one store.
            val responseStore =
                if (config?.useBidderStore == true) BidderResponseStore.Shared else null
            success(
                GoogleRewardedAdapter(
                    placement,
                    subNetworkName,
                    rewardedBidderAdapter,
                    adLogger,
                    responseStore,
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration,
    ): Either<AdapterLoadError, BannerBidderAdapter> {
        // The property is copied into a local so that the smart cast to non-null holds for the
        // whole branch, because a mutable property could be reassigned between reads.
        val config = this.config
        return if (config != null) {
            // Consent is reapplied before every bidder is built, using the region stored in
            // config.
            GoogleConsentUtils.applyConsent(config.settings.adConfig.consentRegion)
            val adConfig = buildAdConfig(configuration)
            // The logger is tagged with the placement from the freshly built AdConfig.
            val logger = AdLogger(LogTags.googleAdsCategory, null, adConfig.placement, null)
            val adRequestFactory =
                AdRequestFactory(AdFormatTag("BAN"), adConfig, WeakReference(null))
            // The estimator takes one option from AdConfig and three network-wide flags from
            // config.
            val ecpmEstimator = EcpmEstimator(
                logger,
                adConfig.treatZeroAsMin,
                config.formatEcpmEnabled,
                config.exhaustiveEnabled,
                config.preferLongField,
            )
            // The banner bidder takes its app context from config and its bid slot and size from
            // the request. Its work is dispatched on Dispatchers.Main, and the shared broker is
            // passed only when useBannerBroker is set.
            success(
                GoogleBannerBidderAdapter(
                    config.appContext,
                    configuration.bidSlot,
                    adRequestFactory,
                    configuration.bannerSize,
                    adConfig,
                    logger,
                    ecpmEstimator,
                    Dispatchers.Main,
                    if (this.config?.useBannerBroker == true) AdResultBroker.Shared else null,
                )
            )
        } else {
            // Without a prior initialize or isInitialized call, no bidder can be created.
            error(AdapterLoadError.Initialization)
        }
    }

    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration,
    ): Either<AdapterLoadError, InterstitialBidderAdapter> {
        val config = this.config
        return if (config != null) {
            GoogleConsentUtils.applyConsent(config.settings.adConfig.consentRegion)
            val adConfig = buildAdConfig(configuration)
            val logger = AdLogger(LogTags.googleAdsCategory, null, adConfig.placement, null)
            val adRequestFactory =
                AdRequestFactory(AdFormatTag("ITT"), adConfig, WeakReference(null))
            val ecpmEstimator = EcpmEstimator(
                logger,
                adConfig.treatZeroAsMin,
                config.formatEcpmEnabled,
                config.exhaustiveEnabled,
                config.preferLongField,
            )
            // The interstitial bidder is the AdResponseLoader itself, the same type that
            // createInterstitialAdapter later casts "google-ad" to.
            val responseLoader = AdResponseLoader(
                config.appContext,
                configuration.bidSlot,
                adRequestFactory,
                logger,
                ecpmEstimator,
                Dispatchers.Main,
                if (config.useInterstitialMode) InterstitialMode.Shared else null,
            )
            success(responseLoader)
        } else {
            error(AdapterLoadError.Initialization)
        }
    }

    /**
     * Rewarded bidding goes through this video hook and produces the GoogleRewardedBidderAdapter
     * that createRewardedAdapter expects.
     */
    override suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration,
    ): Either<AdapterLoadError, RewardedBidderAdapter> {
        val config = this.config
        return if (config != null) {
            GoogleConsentUtils.applyConsent(config.settings.adConfig.consentRegion)
            val adConfig = buildAdConfig(configuration)
            val logger = AdLogger(LogTags.googleAdsCategory, null, adConfig.placement, null)
            val adRequestFactory =
                AdRequestFactory(AdFormatTag("REW"), adConfig, WeakReference(null))
            val ecpmEstimator = EcpmEstimator(
                logger,
                adConfig.treatZeroAsMin,
                config.formatEcpmEnabled,
                config.exhaustiveEnabled,
                config.preferLongField,
            )
            // Despite the local name, this is the rewarded bidder. It gets
            // BidderResponseStore.Shared only when useBidderStore is set.
            val responseLoader = GoogleRewardedBidderAdapter(
                config.appContext,
                configuration.bidSlot,
                adRequestFactory,
                logger,
                ecpmEstimator,
                Dispatchers.Main,
                if (config.useBidderStore) BidderResponseStore.Shared else null,
            )
            success(responseLoader)
        } else {
            error(AdapterLoadError.Initialization)
        }
    }

    // Without an initialized network the consent settings are taken from the bid request.
    fun buildAdConfig(configuration: BidderConfiguration): AdConfig {
        // Within this class, buildAdConfig is called only after config has been checked as
        // non-null, so the fallback branch serves other callers of this public method.
        val config = this.config
        val commonConfig = if (config != null) {
            config.settings.adConfig
        } else {
            // The fallback copies four consent values from the bid request and fixes the last
            // ConsentSettings argument to false.
            val consent = configuration.consent
            ConsentSettings(
                consent.hasUserConsent,
                consent.doNotSell,
                consent.isChildDirected,
                consent.economicArea,
                false,
            )
        }
        // Without config, test mode and logging default to false, sdkVersion to null and the
        // network name to "XMediator". The remaining nulls and booleans are the same for every
        // call and bind by position, so they must follow AdConfig's parameter order.
        return AdConfig(
            configuration.bidSlot.bidID,
            if (config != null) config.testMode else false,
            null,
            null,
            config?.sdkVersion,
            null,
            null,
            null,
            null,
            commonConfig,
            if (config != null) config.networkName else "XMediator",
            if (config != null) config.isLoggingEnabled else false,
            null,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            null,
            null,
            null,
            null,
        )
    }
}
