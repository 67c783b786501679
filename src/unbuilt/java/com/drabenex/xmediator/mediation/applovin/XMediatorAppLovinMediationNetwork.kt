/*
 * Connects the AppLovin SDK to the mediation layer. It reports and performs SDK initialization,
 * and it builds banner, interstitial and rewarded adapters from a parameter map. Initialization
 * and the status check both pass a COPPA check first, then load an SDK config from the params
 * before calling into the SDK, with each step chained by flatMap on the previous Either. Each
 * adapter factory applies privacy settings from the params, then requires a "zone_id" entry and
 * returns InvalidConfiguration when it is absent.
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
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.IntegrationError
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.RewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.ZoneId
import java.lang.ref.WeakReference

@Suppress("unused")
class XMediatorAppLovinMediationNetwork : MediationNetwork, DebuggingSuiteSupport {

    /**
     * Queries AppLovinSdk directly, with no params, COPPA check or config load, unlike
     * isInitialized below.
     */
    override fun isBaseSdkInitialized(applicationContext: Context): Boolean {
        return AppLovinSdk.getInstance(applicationContext).isInitialized
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<Unit, IntegrationError> {
        // The COPPA check gates the whole chain, so config loading and SDK initialization only run
        // after it yields success.
        return AppLovinInitializer.checkCoppa(params).flatMap {
            // A missing "mediation_name" key does not fail here, because toString on null yields
            // the text "null".
            val mediationName = params["mediation_name"].toString()
            // The fixed version string and log tag are handed to the config loader together with
            // the raw params.
            SdkConfigLoader.load(params, mediationName, "13.6.3.4", LogTags.tag)
                .flatMap { sdkConfig ->
                    AppLovinInitializer.initializeSdk(applicationContext, sdkConfig)
                    // Success is reported once initializeSdk returns.
                    Unit.success()
                }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<Boolean, IntegrationError> {
        return AppLovinInitializer.checkCoppa(params).flatMap {
            // Privacy settings are applied on each status check, after the COPPA check and before
            // the config is loaded.
            AppLovinInitializer.applyPrivacySettings(params, applicationContext, LogTags.tag)

            val mediationName = params["mediation_name"].toString()
            // Uses the same loader inputs as initialize, so both paths resolve the config the same
            // way before the SDK is consulted.
            SdkConfigLoader.load(params, mediationName, "13.6.3.4", LogTags.tag).flatMap { sdkConfig ->
                AppLovinInitializer.isSdkInitialized(sdkConfig, applicationContext)
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize?,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<BannerAdapter, AdapterLoadError> {
        // Privacy settings are applied before zone_id is validated, so they run even when the
        // adapter is then rejected.
        AppLovinInitializer.applyPrivacySettings(params, application, LogTags.tag)
        // A value that is present but not a String throws ClassCastException from this cast
        // instead of producing InvalidConfiguration.
        val zoneId = params["zone_id"] as String?
        val zoneIdResult: Either<ZoneId, AdapterLoadError> =
            if (zoneId == null) AdapterLoadError.InvalidConfiguration.error() else ZoneId(zoneId).success()
        return zoneIdResult.map {
            // A null bannerSize is passed through unchanged to the adapter.
            BannerAdapter2(it, bannerSize)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<InterstitialAdapter, AdapterLoadError> {
        AppLovinInitializer.applyPrivacySettings(params, application, LogTags.tag)
        val zoneId = params["zone_id"] as String?
        val zoneIdResult: Either<ZoneId, AdapterLoadError> =
            if (zoneId == null) AdapterLoadError.InvalidConfiguration.error() else ZoneId(zoneId).success()
        return zoneIdResult.map {
            // Unlike the banner and rewarded adapters, the interstitial adapter also receives the
            // Application.
            InterstitialAdapter2(application, it)
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<RewardedAdapter, AdapterLoadError> {
        AppLovinInitializer.applyPrivacySettings(params, application, LogTags.tag)
        val zoneId = params["zone_id"] as String?
        val zoneIdResult: Either<ZoneId, AdapterLoadError> =
            if (zoneId == null) AdapterLoadError.InvalidConfiguration.error() else ZoneId(zoneId).success()
        return zoneIdResult.map {
            // The rewarded adapter is built from the zone id alone.
            RewardedAdapter2(it)
        }
    }
}
