package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

/**
 * Creates the banner of a waterfall entry by nickname; the ad unit id may be overridden.
 */
interface BannerFactory {
    fun createBanner(
        configIdentifier: String,
        bannerConfig: BannerConfig,
        defaultAdUnitId: String? = null
    ): BannerAdProvider

    val cachedBanners: List<String>

    val configurations: List<BannerAdsConfiguration>

    fun updateConfigurations(
        basicConfigs: List<BannerAdsConfiguration>,
        advancedConfigs: List<String>
    )
}
