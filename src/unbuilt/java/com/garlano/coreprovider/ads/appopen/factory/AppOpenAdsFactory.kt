/*
 * Abstract factory that holds ad network configurations and an ordered list of network ids, and
 * whose subclasses build an AppOpenAdBase for one chosen id. Any order assigned to
 * currentNetworksOrder passes through validateNetworksOrder, which keeps only ids that have a
 * matching configuration.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.factories.AdsConfiguration

abstract class AppOpenAdsFactory(
    val configurations: List<AdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    init {
        // Looks up each default network in the configurations; the result isn't used
        defaultNetworksOrder.forEach { networkId ->
            configurations.any { it.adNetworkId == networkId }
        }
    }

    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    @Throws(IllegalArgumentException::class)
    abstract fun create(selectedAdNetworkId: String): AppOpenAdBase

    /**
     * Keeps the given order but drops ids with no configuration, and falls back to
     * defaultNetworksOrder when nothing is left; with configurations for "a" and "b", ["c","b"]
     * becomes ["b"] and ["c"] becomes the default.
     */
    private fun validateNetworksOrder(order: List<String>): List<String> {
        if (order.isEmpty()) return defaultNetworksOrder
        return order.filter { networkId ->
            configurations.find { it.adNetworkId == networkId } != null
        }.takeIf { it.isNotEmpty() }
            ?: defaultNetworksOrder
    }
}
