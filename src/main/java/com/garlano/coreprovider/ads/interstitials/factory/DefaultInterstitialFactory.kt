/*
 * Creates interstitial ads by nickname from a replaceable configuration list, choosing the network
 * adapter from each configuration's adSdk. updateConfigurations swaps in new lists when at least
 * one configuration's nickname appears in the order list; otherwise it falls back to the
 * constructor defaults. The list getters and the update are synchronized on the instance.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.network.AdNetworkFactory

class DefaultInterstitialFactory(
    private val adapters: Map<AdNetwork2, AdNetworkFactory>,
    private val defaultConfigurations: List<InterstitialAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean,
) : InterstitialFactory {

    private var configurations = defaultConfigurations
    private var networksOrder = defaultNetworksOrder

    /**
     * Returns the current nickname order list, not ad objects.
     */
    @Synchronized
    override fun getCachedInterstitials(): List<String> {
        return networksOrder
    }

    @Synchronized
    override fun getConfigurations(): List<InterstitialAdsConfiguration> {
        return configurations
    }

    /**
     * Throws IllegalArgumentException in three cases: the nickname is unknown, no adapter is
     * registered for adSdk, or the adapter returns null.
     */
    override fun createInterstitial(
        nickname: String,
        dynamicParameters: InterstitialConfig,
        admobAdUnitId: String?,
    ): InterstitialAd2 {
        var configuration = configurations.firstOrNull { configuration ->
            configuration.nickname == nickname
        } ?: throw IllegalArgumentException("Unknown network '$nickname'")

        // A non-blank AdMob ID reroutes the found configuration to the ADMOB adapter with that
        // unit, marking it remote and skipping the trace. A null or blank ID keeps the
        // configuration as found.
        admobAdUnitId?.takeIf(String::isNotBlank)?.let { adUnitId ->
            configuration = configuration.copy(
                adSdk = AdNetwork2.ADMOB,
                adUnitId = adUnitId,
                fromRemoteConfig = true,
                skipPerformanceTrace = true,
            )
        }

        val adapter = adapters[configuration.adSdk]
            ?: throw IllegalArgumentException("No adapter registered for ${configuration.adSdk}")

        return adapter.createInterstitial(
            configuration = configuration,
            isMibeFenEnabled = enableMibeFen(),
            dynamicParameters = dynamicParameters,
        ) ?: throw IllegalArgumentException("${configuration.adSdk} doesn't support interstitials")
    }

    @Synchronized
    fun updateConfigurations(configurations: List<InterstitialAdsConfiguration>, networksOrder: List<String>) {
        // An empty list on either side restores the defaults rather than storing empty lists.
        if (configurations.isEmpty() || networksOrder.isEmpty()) {
            resetToDefaults()
            return
        }

        // Serves only as a check; the whole given list is stored. With configurations A and B and
        // order [B], both A and B are kept.
        val validConfigs = configurations.filter { configuration ->
            networksOrder.contains(configuration.nickname)
        }

        if (validConfigs.isEmpty()) {
            resetToDefaults()
            return
        }

        this.configurations = configurations
        this.networksOrder = networksOrder
    }

    /**
     * Called under the lock from updateConfigurations; it restores the constructor lists.
     */
    fun resetToDefaults() {
        configurations = defaultConfigurations
        networksOrder = defaultNetworksOrder
    }
}
