package com.garlano.coreprovider.ads.network

import android.app.Activity
import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.banners.CloudXBanner
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.CloudXInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXInitializationConfiguration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Connects the CloudX SDK. showConsent initializes it once with the app key and then calls
 * onReadyOrSkipped, and the create methods build CloudX interstitials and banners from their
 * configurations and dynamic parameters. Native and app open ads are not offered, so those methods
 * return null. enableMibeFen is ignored by every factory method.
 */
class CloudXAdNetwork(
    private val appKey: String
) : AdNetworkFactory {
    override val network = AdNetwork2.CLOUDX

    /**
     * This flag is set on the first showConsent call before the key check, so a call with an empty
     * key also marks setup as done.
     */
    private val initialized = AtomicBoolean(false)

    override fun showConsent(activity: Activity, onReadyOrSkipped: () -> Unit) {
        if (!initialized.compareAndSet(false, true)) {
            onReadyOrSkipped()
            return
        }

        // Only an empty string skips setup; any other key, whitespace included, is passed to
        // CloudX.
        if (appKey.isEmpty()) {
            onReadyOrSkipped()
            return
        }

        // An exception thrown by initialize is reported to Crashlytics and swallowed; the setup
        // outcome arrives later through CloudXInitListener, which only logs it.
        runCatching {
            val application = activity.application
            CloudX.initialize(
                application,
                CloudXInitializationConfiguration
                    .builder(appKey)
                    .build(),
                CloudXInitListener()
            )
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }

        // Readiness is signalled without waiting for CloudX to finish, and also after a caught
        // failure.
        onReadyOrSkipped()
    }

    override fun createInterstitial(
        config: InterstitialAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: InterstitialConfig
    ): InterstitialAd2 = CloudXInterstitial(config, dynamicParameters)

    override fun createBanner(
        config: BannerAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: BannerConfig
    ): BannerAdProvider = CloudXBanner(config, dynamicParameters)

    override fun createNative(
        config: SimpleAdsConfiguration,
        enableMibeFen: Boolean
    ): NativeAdLoader? = null

    override fun createAppOpen(config: SimpleAdsConfiguration): AppOpenAdProvider? = null
}
