/*
 * Bundles interstitial configurations with a default network order given as strings.
 */
package com.garlano.ituner.ad.usecase.localdefaults

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration

data class DefaultInterstitials(
    val defaultNetworksOrder: List<String>,
    val configurations: List<InterstitialAdsConfiguration>
)
