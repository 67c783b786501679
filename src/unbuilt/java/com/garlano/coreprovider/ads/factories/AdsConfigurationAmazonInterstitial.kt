/*
 * Interstitial settings holding the AdsConfiguration fields plus a single slot id, compared by
 * value.
 */
package com.garlano.coreprovider.ads.factories

data class AdsConfigurationAmazonInterstitial(
        override val adNetworkId: String,
        override val adNetworkType: Int,
        override val adUnitId: String,
        val slotId: String
) : AdsConfiguration
