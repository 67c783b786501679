package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.factories.AdsConfiguration

abstract class BannerFactory(
        val configurations: List<AdsConfiguration>,
        val defaultNetworksOrder: List<String>
) {

    /**
     * Order in which networks are tried. Assigned values are validated against
     * the known configurations; an empty or fully unknown order falls back to
     * [defaultNetworksOrder].
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            // The initializer skips this setter, so only later assignments are filtered;
            // defaultNetworksOrder itself is never checked here.
            field = validateNetworksOrder(value)
        }

    /**
     * assert only runs when JVM assertions are enabled; otherwise unknown default ids pass
     * silently.
     */
    init {
        // Sanity checks for unit tests & debug
        // Ensure default strategy is already defined with known ids
        defaultNetworksOrder.forEach { defaultNetworkId ->
            assert(configurations.any { it.adNetworkId == defaultNetworkId })
        }
    }

    /**
     * Keeps only the ids of known networks, falling back to the default order
     */
    private fun validateNetworksOrder(ids: List<String>): List<String> {
        // Check strategy isn't empty
        if (ids.isEmpty()) {
            return defaultNetworksOrder
        }

        // Ensure all known ids
        val knownOrder = ids.filter { id ->
            configurations.any { it.adNetworkId == id }
        }
        if (knownOrder.isEmpty()) {
            return defaultNetworksOrder
        }

        return knownOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createBanner(
            selectedAdNetworkId: String, vWidthSp: Int,
            vHeightSp: Int, listener: BannerListener): BannerBase
}
