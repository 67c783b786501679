package com.garlano.coreprovider.ads.network

import android.app.Activity
import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.natives.NativeAdLoader

/**
 * One implementation per ad network; getNetwork tells which network the ads it creates belong to.
 */
interface AdNetworkFactory {

    val network: AdNetwork2

    fun createBanner(config: BannerAdsConfiguration, enableMibeFen: Boolean, dynamicParameters: BannerConfig): BannerAdProvider?

    fun createInterstitial(configuration: InterstitialAdsConfiguration, isMibeFenEnabled: Boolean, dynamicParameters: InterstitialConfig): InterstitialAd2?

    fun createNative(config: SimpleAdsConfiguration, enableMibeFen: Boolean): NativeAdLoader?

    /**
     * Unlike the other create methods, app-open ads take neither a debug flag nor a listener.
     */
    fun createAppOpen(config: SimpleAdsConfiguration): AppOpenAdProvider?

    fun showConsent(activity: Activity, onReadyOrSkipped: () -> Unit)

}
