/*
 * AdsConfiguration holding only network id, network type and ad unit id.
 */
package com.garlano.coreprovider.ads.factories

data class AdsConfigurationImpl(
        override val adNetworkId: String,
        override val adNetworkType: Int,
        override val adUnitId: String
) : AdsConfiguration
