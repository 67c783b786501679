/*
 * Plugs the Google Mobile Ads SDK into the ad network abstraction. showConsent runs one-time SDK
 * setup and then signals readiness, and the create methods wrap configurations in AdMob ad
 * objects. Every format, native and app open included, is supported here, so no factory method
 * returns null. The enableMibeFen flag reaches interstitials, banners and natives, but not app
 * open ads.
 */
package com.garlano.coreprovider.ads.network

import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2
import android.app.Activity
import com.garlano.coreprovider.ads.appopen.AdMobAppOpen
import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdLoader
import com.garlano.coreprovider.test.TestDeviceRegistry
import com.google.android.gms.ads.MobileAds
import java.util.concurrent.atomic.AtomicBoolean

class AdmobAdNetwork : AdNetworkFactory {

    override val network = AdNetwork2.ADMOB

    private val initialized = AtomicBoolean(false)

    override fun showConsent(activity: Activity, onReadyOrSkipped: () -> Unit) {
        // compareAndSet lets only the first caller run setup; every later call, even from another
        // thread, just gets the callback at once.
        if (!initialized.compareAndSet(false, true)) {
            onReadyOrSkipped()
            return
        }

        val context = activity.application

        // Rebuilds the current request configuration, so only the test device list changes and the
        // other settings are kept.
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTestDeviceIds(TestDeviceRegistry.getTestDevices(context))
                .build()
        )

        MobileAds.initialize(context)
        MobileAds.setAppVolume(0f)
        MobileAds.setAppMuted(true)

        // The callback fires right after initialize is started, without waiting for it to
        // complete.
        onReadyOrSkipped()
    }

    override fun createInterstitial(
        config: InterstitialAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: InterstitialConfig
    ): InterstitialAd2 = AdMobInterstitial(config, enableMibeFen)

    override fun createBanner(
        config: BannerAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: BannerConfig
    ): BannerAdProvider = AdMobBanner(config, enableMibeFen, false)

    override fun createNative(
        config: SimpleAdsConfiguration,
        enableMibeFen: Boolean
    ): NativeAdLoader = AdMobNativeAdLoader(config, enableMibeFen)

    override fun createAppOpen(config: SimpleAdsConfiguration): AppOpenAdProvider =
        AdMobAppOpen(config)
}
