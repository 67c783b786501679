package com.garlano.ituner.ad.usecase

import android.app.Activity
import com.garlano.coreprovider.ads.appopen.factory.NetworkFactory
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory

/**
 * Ad entry point: lifecycle calls plus one factory per ad placement, each fetched separately by
 * its user.
 */
internal interface AdUseCase {
    /**
     * Takes an Activity rather than a plain Context.
     */
    fun initAds(activity: Activity, onReady: () -> Unit)

    fun pause()

    fun resume()

    val isAdsEnabled: Boolean

    val isBannerEnabled: Boolean

    fun getAppOpenAdFactory(): NetworkFactory
    fun getNativeAdFactory(): NativeAdFactory
    fun getInterstitialFactory(): InterstitialFactory
    fun getAltInterstitialFactory(): InterstitialFactory

    fun getBannerFactory(): BannerFactory
    fun getPlayerBannerFactory(): BannerFactory
    fun getFooterBannerFactory(): BannerFactory
    fun getSecondaryBannerFactory(): BannerFactory
    val adUnits: List<RemoteFrequencyCap>
}

/** AdManager names the use case AdsUseCase. */
internal typealias AdsUseCase = AdUseCase
