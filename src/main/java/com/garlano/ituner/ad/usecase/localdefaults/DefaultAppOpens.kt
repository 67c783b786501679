/*
 * Holds regular and fast app-open configurations and whether fast mode is enabled.
 */
package com.garlano.ituner.ad.usecase.localdefaults

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

data class DefaultAppOpens(
    val regular: SimpleAdsConfiguration,
    val fast: SimpleAdsConfiguration,
    val isFastModeEnabled: Boolean
)
