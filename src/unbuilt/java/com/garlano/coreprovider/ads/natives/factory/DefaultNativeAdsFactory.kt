/*
 * Turns a network nickname into a native ad request by finding that nickname's configuration and
 * choosing a request type from its SDK.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest

class DefaultNativeAdsFactory(configurations: List<SimpleAdsConfiguration>, defaultNetworksOrder: List<String>)
    : NativeAdsFactory(configurations, defaultNetworksOrder) {

    override fun createNative(nickname: String): NativeAdRequest {
        // find returns the first match, so later entries with a duplicate nickname are ignored; an
        // unknown nickname throws IllegalArgumentException.
        val configuration = configurations.find { it.nickname == nickname }
                ?: throw IllegalArgumentException("Unknown network '$nickname'")
        // ADMOB builds an AdMobNativeAdRequest from the configuration's ad unit id, and HUAWEI
        // calls throwNotSupported rather than building a request.
        return when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobNativeAdRequest(configuration.adUnitId)

            // No HMS native ads for now
            AdSdkNetwork.HUAWEI -> configuration.throwNotSupported()
        }
    }

}
