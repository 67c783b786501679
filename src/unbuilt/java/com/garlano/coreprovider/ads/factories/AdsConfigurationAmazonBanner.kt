/*
 * Banner settings holding the AdsConfiguration fields plus a slot group id, compared by value.
 */
package com.garlano.coreprovider.ads.factories

data class AdsConfigurationAmazonBanner(
        override val adNetworkId: String,
        override val adNetworkType: Int,
        override val adUnitId: String,
        val slotGroupId: String
) : AdsConfiguration
