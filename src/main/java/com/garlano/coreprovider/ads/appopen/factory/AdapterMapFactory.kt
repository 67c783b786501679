/*
 * Builds an app open provider for a nickname. It finds the matching regular or fast configuration
 * and hands it to the AdNetworkFactory registered for that configuration's adSdk.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.network.AdNetworkFactory

internal class AdapterMapFactory(
    private val adapters: Map<AdNetwork2, AdNetworkFactory>,
    regular: SimpleAdsConfiguration,
    fast: SimpleAdsConfiguration,
    useFast: Boolean
) : NetworkFactory(regular, fast, useFast) {
    override fun createAdapter(nickname: String): AppOpenAdProvider {
        // Regular is checked before fast, so if both have the same nickname, the regular
        // configuration wins.
        val config = getConfigurations().firstOrNull { it.nickname == nickname } ?: run {
            throw IllegalArgumentException("Unknown network '$nickname'")
        }

        val factory = adapters[config.adSdk] ?: run {
            throw IllegalArgumentException("No adapter registered for ${config.adSdk}")
        }

        // If the registered factory returns null for app open, throwUnsupported ends the call with
        // an IllegalArgumentException.
        return factory.createAppOpen(config) ?: throwUnsupported(config)
    }
}
