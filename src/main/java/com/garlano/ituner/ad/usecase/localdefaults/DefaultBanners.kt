/*
 * Bundles banner configurations with a default network order given as strings.
 */
package com.garlano.ituner.ad.usecase.localdefaults

import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

data class DefaultBanners(
    val defaultNetworksOrder: List<String>,
    val configurations: List<BannerAdsConfiguration>
)
