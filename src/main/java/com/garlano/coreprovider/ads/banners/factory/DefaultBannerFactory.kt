/*
 * Keeps the active banner network configurations and network order. Caller-supplied lists replace
 * them only when the two overlap; otherwise the constructor defaults come back. createBanner finds
 * a configuration by nickname, can turn it into an AdMob configuration with a given ad unit id,
 * and passes it to the adapter registered for its SDK. Every failure along that path is thrown as
 * IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.network.AdNetworkFactory

class DefaultBannerFactory(
    private val adapters: Map<AdNetwork2, AdNetworkFactory>,
    private val defaultConfigurations: List<BannerAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean,
) : BannerFactory {

    @get:Synchronized
    override var configurations: List<BannerAdsConfiguration> = defaultConfigurations
        private set

    private var networksOrder: List<String> = defaultNetworksOrder

    /**
     * Returns the current network order list, not banner objects.
     */
    @get:Synchronized
    override val cachedBanners: List<String>
        get() = networksOrder

    override fun updateConfigurations(configurations: List<BannerAdsConfiguration>, networksOrder: List<String>) {
        if (configurations.isEmpty() || networksOrder.isEmpty()) {
            resetToDefaults()
            return
        }
        // Example: nicknames [a, b] with order [c] share nothing, so the defaults come back. With
        // order [b, c] the full list, including a, is stored.
        val commonConfigs = configurations.filter { networksOrder.contains(it.nickname) }
        if (commonConfigs.isEmpty()) {
            resetToDefaults()
            return
        }
        this.configurations = configurations
        this.networksOrder = networksOrder
    }

    override fun createBanner(
        nickname: String,
        dynamicParameters: BannerConfig,
        overrideAdUnitId: String?,
    ): BannerAdProvider {
        val configuration = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        // A non-blank override always goes to the AdMob adapter, whatever SDK the looked-up
        // configuration names. A null or blank override keeps the configuration unchanged.
        val effectiveConfiguration = overrideAdUnitId
            ?.takeIf { it.isNotBlank() }
            ?.let { unit ->
                configuration.copy(
                    adSdk = AdNetwork2.ADMOB,
                    adUnitId = unit,
                    fromRemoteConfig = true,
                    skipPerformanceTrace = true
                )
            }
            ?: configuration

        val factory = adapters[effectiveConfiguration.adSdk]
            ?: throw IllegalArgumentException("No adapter registered for ${effectiveConfiguration.adSdk}")

        // enableMibeFen is read again for each banner. A null from the adapter means that SDK has
        // no banner support.
        return factory.createBanner(effectiveConfiguration, enableMibeFen(), dynamicParameters)
            ?: throw IllegalArgumentException("${effectiveConfiguration.adSdk} doesn't support banners")
    }

    private fun resetToDefaults() {
        configurations = defaultConfigurations
        networksOrder = defaultNetworksOrder
    }
}
