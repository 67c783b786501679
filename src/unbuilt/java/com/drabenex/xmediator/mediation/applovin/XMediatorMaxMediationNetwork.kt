/*
 * Connects the AppLovin MAX SDK to the mediation layer, both as a client-side bidder and as a
 * network that builds interstitial, rewarded and banner adapters. The two setup methods check
 * COPPA, set the FeatureFlags toggles from the presence of parameter keys, apply privacy settings
 * and load the "max" SDK config; they then either report SDK status or start the SDK. The
 * companion holds one activity reference and one application context shared by all instances. The
 * bidder factories build ad loaders. The adapter factories expect a loader of the matching type
 * under the "cached_ad" setting and wrap it.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AdapterBlocker
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBidderAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdLoader
import com.drabenex.xmediator.mediation.applovin.internal.BannerParams
import com.drabenex.xmediator.mediation.applovin.internal.FeatureFlags
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdLoader
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialParams
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialHandler
import com.drabenex.xmediator.mediation.applovin.internal.RewardedAdLoader
import com.drabenex.xmediator.mediation.applovin.internal.RewardedParams
import com.drabenex.xmediator.mediation.applovin.internal.appLovin
import java.lang.ref.WeakReference

class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork, DebuggingSuiteSupport {

    companion object {
        private val logTag = Category.appLovin
        /**
         * Shared by every instance and overwritten by initialize and by each adapter factory, so
         * the last caller's activity wins. It is weak, so callers fall back to the application
         * context once the activity is gone.
         */
        private var activityReference: WeakReference<Activity?>? = null
        /**
         * Set by isInitialized and initialize. createBannerBidderAdapter reads it when no live
         * activity is stored, so one of those two must run first or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var applicationContext: Context
    }

    /**
     * Asks the AppLovin SDK singleton directly, without the COPPA or config checks that
     * isInitialized does.
     */
    override fun isBaseSdkInitialized(context: Context): Boolean {
        val sdk = AppLovinSdk.getInstance(context)
        return sdk.isInitialized
    }

    /**
     * Returns an error value from the first failing step: the COPPA check, then the config load.
     * Otherwise it returns whatever AppLovinInitializer.initializeSdk yields for the loaded
     * config.
     */
    override suspend fun isInitialized(
        parameters: MutableMap<String, Any>,
        applicationContext: Context
    ): Any {
        XMediatorMaxMediationNetwork.applicationContext = applicationContext

        val either = AppLovinInitializer.checkCoppa(parameters)
        if (either is Either.Error) return either.error.error()

        // Adapter behaviour toggles read from the network parameters
        FeatureFlags.creativeJsonEnabled = parameters.containsKey("adapter_max_creative_json")
        // Only the presence of a key counts, never its value. A "_disabled" key holding false
        // still turns its toggle off, and every "_disabled" toggle defaults to on when its key is
        // absent.
        FeatureFlags.logHtmlEnabled = !parameters.containsKey("adapter_max_log_html_disabled")
        FeatureFlags.logJsonEnabled = !parameters.containsKey("adapter_max_log_json_disabled")
        FeatureFlags.schedulePollEnabled = parameters.containsKey("adapter_max_schedule_poll_enabled")
        FeatureFlags.skipDuplicateInjectEnabled = !parameters.containsKey("adapter_max_skip_duplicate_inject_disabled")
        FeatureFlags.eventParamsAsString = parameters.containsKey("adapter_max_event_params_as_string")
        // Stays on only if the SDK supports invalid-ad validation and the parameters do not
        // disable it. If either condition fails, the flag is false.
        FeatureFlags.invalidAdValidationEnabled = !AppLovinInitializer.isInvalidAdValidationUnsupported() &&
            !parameters.containsKey("adapter_max_invalid_ad_validation_disabled")
        FeatureFlags.hardReferenceEnabled = parameters.containsKey("adapter_max_hard_reference_enabled")
        FeatureFlags.fixFullscreenDestroyEnabled = !parameters.containsKey("adapter_max_fix_fullscreen_destroy_disabled")

        // Privacy settings use the last stored activity when it is still alive, otherwise the
        // context passed in here.
        val context = activityReference?.get() ?: applicationContext
        AppLovinInitializer.applyPrivacySettings(parameters, context, logTag)

        // The third argument is null on both load paths in this class.
        val configLoadResult =
            AdapterConfig.SdkConfigLoader.load(parameters, "max", null, logTag)
        val config = when (configLoadResult) {
            is Either.Error -> return configLoadResult.error.error()
            is Either.Success -> configLoadResult.value
        }

        return AppLovinInitializer.initializeSdk(config, applicationContext)
    }

    /**
     * Runs the same steps as isInitialized, but in a different order. It also stores the activity
     * reference and starts the SDK through initLocked, returning Unit on success.
     */
    override suspend fun initialize(
        parameters: MutableMap<String, Any>,
        applicationContext: Context,
        activityReference: WeakReference<Activity?>
    ): Any {
        XMediatorMaxMediationNetwork.applicationContext = applicationContext
        val logTag = Category.appLovin

        val configLoadResult =
            AdapterConfig.SdkConfigLoader.load(parameters, "max", null, logTag)
        // Adapter blocking runs before the COPPA check. A config that loads still blocks adapters
        // even when the COPPA check then returns an error.
        if (configLoadResult is Either.Success) {
            AdapterBlocker.blockAdapters(
                applicationContext.classLoader,
                configLoadResult.value
            )
        }

        val coppaApplied = AppLovinInitializer.checkCoppa(parameters)
        // A COPPA error returns before the activity reference and the feature flags are updated,
        // so both keep their values from any earlier call.
        if (coppaApplied is Either.Error) return coppaApplied.error.error()

        XMediatorLogger.debug(logTag) { "initialize XMediatorMaxMediationNetwork" }

        // Stored before initLocked so the context chosen below can be this call's activity.
        XMediatorMaxMediationNetwork.activityReference = activityReference

        // Adapter behaviour toggles read from the network parameters
        FeatureFlags.creativeJsonEnabled = parameters.containsKey("adapter_max_creative_json")
        FeatureFlags.logHtmlEnabled = !parameters.containsKey("adapter_max_log_html_disabled")
        FeatureFlags.logJsonEnabled = !parameters.containsKey("adapter_max_log_json_disabled")
        FeatureFlags.schedulePollEnabled = parameters.containsKey("adapter_max_schedule_poll_enabled")
        FeatureFlags.skipDuplicateInjectEnabled = !parameters.containsKey("adapter_max_skip_duplicate_inject_disabled")
        FeatureFlags.eventParamsAsString = parameters.containsKey("adapter_max_event_params_as_string")
        FeatureFlags.invalidAdValidationEnabled = !AppLovinInitializer.isInvalidAdValidationUnsupported() &&
            !parameters.containsKey("adapter_max_invalid_ad_validation_disabled")
        FeatureFlags.hardReferenceEnabled = parameters.containsKey("adapter_max_hard_reference_enabled")
        FeatureFlags.fixFullscreenDestroyEnabled = !parameters.containsKey("adapter_max_fix_fullscreen_destroy_disabled")

        // The config was loaded above. A load error is returned only here, after the flags are
        // set, so a failed load still leaves this call's toggles in place.
        val config = when (configLoadResult) {
            is Either.Error -> return configLoadResult.error.error()
            is Either.Success -> configLoadResult.value
        }

        val context = XMediatorMaxMediationNetwork.activityReference?.get() ?: applicationContext
        AppLovinInitializer.initLocked(context, config)
        return Unit.success()
    }

    /**
     * Builds a fresh loader for each bid slot, keyed by the slot's bid ID. Settings and key-values
     * are empty, and the creative flag comes from AdapterConfig.
     */
    override suspend fun createInterstitialBidderAdapter(
        configurationParameters: BidderConfiguration
    ): Any {
        XMediatorLogger.debug(logTag) { "createInterstitialBidderAdapter" }
        val bidId = configurationParameters.bidSlot.bidID
        val loader = InterstitialAdLoader(
            MaxInterstitialHandler(
                bidId = bidId,
                logTag = logTag,
                settings = emptyMap(),
                creativeId = AdapterConfig.interstitialCreativeFlag,
                keyValues = emptyMap()
            )
        )
        // The adapter keeps both the loader and the bid slot.
        return AppLovinBidderAdapter(loader, configurationParameters.bidSlot).success()
    }

    override suspend fun createVideoBidderAdapter(
        configurationParameters: BidderConfiguration
    ): Any {
        XMediatorLogger.debug(logTag) { "createVideoBidderAdapter" }
        // Same shape as the interstitial factory, but it uses the rewarded loader and
        // AdapterConfig's rewarded creative flag.
        return AppLovinBidderAdapter(
            RewardedAdLoader(
                AppLovinRewardedAd(
                    bidId = configurationParameters.bidSlot.bidID,
                    logTag = logTag,
                    settings = emptyMap(),
                    creativeId = AdapterConfig.rewardedCreativeFlag,
                    keyValues = emptyMap()
                )
            ),
            configurationParameters.bidSlot
        ).success()
    }

    override suspend fun createBannerBidderAdapter(
        configurationParameters: BannerBidderConfiguration
    ): Any {
        // The banner is given the stored activity if it is alive, else the shared application
        // context. That context must already have been set by isInitialized or initialize. The
        // banner size comes from the bidder configuration, and verbose logging is always on.
        return AppLovinBidderAdapter(
            BannerAdLoader(
                AppLovinBannerAd(
                    bidId = configurationParameters.bidSlot.bidID,
                    creativeId = null,
                    size = configurationParameters.bannerSize,
                    logTag = logTag,
                    settings = emptyMap(),
                    debugEnabled = false,
                    verboseLogging = true,
                    uiContentCreativeIdEnabled = AdapterConfig.bannerCreativeFlag,
                    activity = activityReference?.get() ?: applicationContext,
                    keyValues = emptyMap(),
                )
            ),
            configurationParameters.bidSlot
        ).success()
    }

    /**
     * The applicationContext parameter shadows the companion field and does not update it. Only
     * the activity reference is stored.
     */
    override suspend fun createInterstitialAdapter(
        settings: MutableMap<String, Any>,
        applicationContext: Application,
        activityReference: WeakReference<Activity?>
    ): Any {
        // Replaces the shared reference, so later bidder banners and privacy calls use this call's
        // activity.
        XMediatorMaxMediationNetwork.activityReference = activityReference
        val context = XMediatorMaxMediationNetwork.activityReference?.get() ?: applicationContext
        AppLovinInitializer.applyPrivacySettings(settings, context, logTag)

        // The "cached_ad" setting must hold an InterstitialAdLoader, the same type the
        // interstitial bidder factory builds. A missing value or any other type returns
        // InvalidConfiguration before an adapter is created.
        val interstitialAdLoader = settings["cached_ad"] as? InterstitialAdLoader
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val params = InterstitialParams(interstitialAdLoader)
        return AppLovinInterstitialAdapter(params).success()
    }

    override suspend fun createRewardedAdapter(
        settings: MutableMap<String, Any>,
        applicationContext: Application,
        activityReference: WeakReference<Activity?>
    ): Any {
        XMediatorMaxMediationNetwork.activityReference = activityReference
        val context = XMediatorMaxMediationNetwork.activityReference?.get() ?: applicationContext
        AppLovinInitializer.applyPrivacySettings(settings, context, logTag)

        // Same rule as the interstitial path, but the value must be a RewardedAdLoader.
        val loader = settings["cached_ad"] as? RewardedAdLoader
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val params = RewardedParams(loader)
        return AppLovinRewardedAdapter(params).success()
    }

    /**
     * The size argument is not used here. The banner's size comes from the loader taken out of
     * "cached_ad".
     */
    override suspend fun createBannerAdapter(
        size: BannerSize,
        settings: MutableMap<String, Any>,
        applicationContext: Application,
        activityReference: WeakReference<Activity?>
    ): Any {
        XMediatorMaxMediationNetwork.activityReference = activityReference
        val context = XMediatorMaxMediationNetwork.activityReference?.get() ?: applicationContext
        AppLovinInitializer.applyPrivacySettings(settings, context, logTag)

        // The value must be a BannerAdLoader. Otherwise this returns InvalidConfiguration, after
        // the activity reference and privacy settings have already been updated.
        val loader = settings["cached_ad"] as? BannerAdLoader
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val params = BannerParams(loader)
        return AppLovinBannerAdapter(params).success()
    }
}
