package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.parse.AdConfigParser

data class RemoteBannerAdUnits(
    val enabled: Boolean,
    val defaultNetworksOrder: List<String>,
    val configurations: List<BannerAdsConfiguration>
) {
    /** Indica si está habilitada y tiene redes y configuraciones. */
    fun isActive(): Boolean =
        enabled && defaultNetworksOrder.isNotEmpty() && configurations.isNotEmpty()

    /**
     * The caller tells whether the spaces are medium rectangles; a disabled, empty or unparsable
     * config gives null.
     */
    companion object {
        /** Parsea el JSON remoto de banners. */
        fun fromJson(json: String, isMediumRectangle: Boolean): RemoteBannerAdUnits? =
            AdConfigParser.parseBannerConfig(json, isMediumRectangle)
    }
}
