/*
 * Builds app-open ads from one configuration, handing it and its nickname to the base factory;
 * create looks the nickname up and picks the ad class by SDK network.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AdMobAppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

class DefaultAppOpenAdsFactory(
    configuration: SimpleAdsConfiguration,
) : AppOpenAdsFactory(
    listOf(configuration),
    listOf(configuration.nickname),
) {
    override fun create(nickname: String): AppOpenAdBase {
        // Only the single configured nickname matches, so any other name throws
        // IllegalArgumentException.
        val config = configurations.find { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        return when (config.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobAppOpenAd(config.nickname, config.adUnitId)
            AdSdkNetwork.HUAWEI -> throwNotSupported(config)
        }
    }

}
