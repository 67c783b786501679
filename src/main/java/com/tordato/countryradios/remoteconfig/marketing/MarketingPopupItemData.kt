/*
 * A promoted item id; the parser sets imageUrl only for podcasts.
 */
package com.tordato.countryradios.remoteconfig.marketing

data class MarketingPopupItemData(
    val id: Long,
    val imageUrl: String? = null
)
