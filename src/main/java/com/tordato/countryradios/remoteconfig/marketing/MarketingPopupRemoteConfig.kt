/*
 * Parsed popup list; DEFAULT, with no popups, is what blank config text produces.
 */
package com.tordato.countryradios.remoteconfig.marketing

data class MarketingPopupRemoteConfig(
    val popups: List<MarketingPopupData>,
) {
    companion object {
        val DEFAULT = MarketingPopupRemoteConfig(
            popups = emptyList()
        )
    }
}
