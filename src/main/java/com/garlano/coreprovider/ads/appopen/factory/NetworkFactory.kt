/*
 * Holds a fixed regular configuration and a replaceable fast configuration for app open ads, and
 * decides which nickname is active. Subclasses turn a nickname into a provider.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

internal sealed class NetworkFactory(
    protected val regular: SimpleAdsConfiguration,
    protected var fast: SimpleAdsConfiguration,
    private var useFast: Boolean
) {
    abstract fun createAdapter(nickname: String): AppOpenAdProvider

    fun updateFastConfig(useFast: Boolean, configuration: SimpleAdsConfiguration) {
        this.useFast = useFast
        this.fast = configuration
    }

    fun getConfigurations(): List<SimpleAdsConfiguration> {
        return listOf(regular, fast)
    }

    fun getActiveNetworkName(): String {
        // Fast wins only when it is enabled and named. For example, useFast true with a blank fast
        // nickname still returns the regular nickname.
        return if (fast.nickname.isNotBlank() && useFast) {
            fast.nickname
        } else {
            regular.nickname
        }
    }

    /**
     * Returning Nothing lets callers place it on the right of an elvis operator.
     */
    fun throwUnsupported(configuration: SimpleAdsConfiguration): Nothing {
        val network = configuration.adSdk
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=$network isn't supported by this factory")
    }
}
