package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.parse.AdConfigParser

data class RemoteBannerAdUnits(
    val enabled: Boolean,
    val defaultNetworksOrder: List<String>,
    val configurations: List<SimpleAdsConfiguration>
) {
    /** Indica si está habilitada y tiene redes y configuraciones. */
    fun isActive(): Boolean =
        enabled && defaultNetworksOrder.isNotEmpty() && configurations.isNotEmpty()

    /**
     * Enabled comes from the caller, not from the JSON, and isActive still needs both parsed lists
     * to be non-empty.
     */
    companion object {
        /** Parsea el JSON remoto de banners, con enabled por parámetro. */
        fun fromJson(json: String, enabled: Boolean): RemoteBannerAdUnits =
            AdConfigParser.parseBannerConfig(json, enabled)
    }
}
