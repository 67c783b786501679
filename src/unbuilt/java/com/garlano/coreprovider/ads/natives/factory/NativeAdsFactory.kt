/*
 * Builds native ad requests for a given ad network id. It holds the available network
 * configurations and an ordered list of network ids. Subclasses implement createNative. Each time
 * the order list is reassigned, it is filtered against the configurations.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest

abstract class NativeAdsFactory (
    val configurations: List<AdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    // Only networks that have a configuration are kept; falls back to the default order
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(currentNetworksOrder) {
            // This runs on every assignment after construction. The constructor's initial value is
            // taken as given and is not filtered.
            field = validateNetworksOrder(currentNetworksOrder)
        }

    init {
        for (networkId in defaultNetworksOrder) {
            if (configurations.isEmpty()) {
                continue
            }
            if (!configurations.any { it.adNetworkId == networkId }) {
                continue
            }
        }
    }

    /**
     * Input order and any duplicates are kept. Example: with configurations for A and B, the input
     * [C, B, A] gives [B, A]. The inputs [C] and [] both give defaultNetworksOrder.
     */
    private fun validateNetworksOrder(currentNetworksOrder: List<String>): List<String> {
        if (currentNetworksOrder.isEmpty()) {
            return defaultNetworksOrder
        }
        val validatedNetworksOrder = ArrayList<String>()
        for (networkId in currentNetworksOrder) {
            if (configurations.any { it.adNetworkId == networkId }) {
                validatedNetworksOrder.add(networkId)
            }
        }
        return if (validatedNetworksOrder.isEmpty()) {
            defaultNetworksOrder
        } else validatedNetworksOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createNative(selectedAdNetworkId: String): NativeAdRequest
}
