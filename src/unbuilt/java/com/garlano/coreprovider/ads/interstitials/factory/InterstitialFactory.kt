/*
 * Keeps the current order of ad network ids limited to ids that have a configuration, with
 * fallback to the default order; subclasses build interstitials from an id.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

abstract class InterstitialFactory(val configurations: List<AdsConfiguration>, val defaultNetworksOrder: List<String>) {

    /**
     * The initial value skips the setter, so the default order is never filtered.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    init {
        // Looks up each default id among the configurations; the result is not used
        defaultNetworksOrder.forEach { defaultNetwork ->
            configurations.any { it.adNetworkId == defaultNetwork }
        }
    }

    private fun validateNetworksOrder(order: List<String>): List<String> {
        if (order.isEmpty()) {
            return defaultNetworksOrder
        }

        val result = mutableListOf<String>()
        // Keeps the given order and duplicates, e.g. ["a","z","b"] with only a and b configured
        // gives ["a","b"].
        order.forEach { id ->
            if (configurations.any { it.adNetworkId == id }) {
                result.add(id)
            }
        }

        // Falls back when no id has a configuration.
        if (result.isEmpty()) {
            return defaultNetworksOrder
        }
        return result
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createInterstitial(selectedAdNetworkId: String): InterstitialBase
}
