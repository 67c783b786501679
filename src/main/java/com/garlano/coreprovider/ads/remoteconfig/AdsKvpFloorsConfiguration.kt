/*
 * Holds the parsed floors configuration: a PlatformConfig per platform plus the global request
 * key, version, country timeout and timeout rules.
 */
package com.garlano.coreprovider.ads.remoteconfig

import com.garlano.coreprovider.ads.remoteconfig.internal.AdTimeout
import com.garlano.coreprovider.ads.remoteconfig.internal.PlatformConfig

data class AdsKvpFloorsConfiguration(
    val version: Int,
    val admobKvpRequestKey: String,
    val android: PlatformConfig,
    val ios: PlatformConfig,
    val countryTimeoutSeconds: Int,
    val resetFloorRules: List<AdTimeout>,
)
