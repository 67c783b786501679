/*
 * Builds native ad loaders by finding a configuration by nickname and handing it to the network
 * factory registered for that configuration's SDK. The consent lambda is read again on each call,
 * so a change between calls takes effect on the next loader.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.ads.network.AdNetworkFactory

class MapNativeAdFactory(
    private val adapters: Map<AdNetwork2, AdNetworkFactory>,
    configurations: List<SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean
) : NativeAdFactory(configurations, defaultNetworksOrder) {

    override fun createNativeAd(nickname: String): NativeAdLoader {
        // The first configuration with a matching nickname wins, so later duplicates are never
        // used.
        val cfg = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        val mediator = requireNotNull(adapters[cfg.adSdk]) {
            "No adapter registered for ${cfg.adSdk}"
        }
        val useMibeFenConsent = enableMibeFen()
        // A factory that returns null, as CloudX and XMediator do for natives, ends in an
        // IllegalArgumentException from throwUnsupported.
        return mediator.createNative(cfg, useMibeFenConsent) ?:
        throwUnsupported(cfg)
    }

}
