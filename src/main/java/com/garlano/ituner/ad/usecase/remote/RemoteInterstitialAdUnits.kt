package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.parse.AdConfigParser

data class RemoteInterstitialAdUnits(
    val enabled: Boolean,
    val defaultNetworksOrder: List<String>,
    val configurations: List<InterstitialAdsConfiguration>
) {
    /** Indica si está habilitada y tiene redes y configuraciones. */
    fun isActive(): Boolean =
        enabled && defaultNetworksOrder.isNotEmpty() && configurations.isNotEmpty()

    /**
     * Takes only the JSON, so the parser must derive enabled itself, unlike the banner variant,
     * which receives it as an argument.
     */
    companion object {
        /** Parsea el JSON remoto de intersticiales. */
        fun fromJson(json: String): RemoteInterstitialAdUnits? =
            AdConfigParser.parseInterstitialConfig(json)
    }
}
