/*
 * Models remote test ad units in three branches, each optionally holding banner, MREC and
 * interstitial units with their network orders and one app-open configuration;
 * AdRemoteConfigReader does the parsing.
 */
package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.parse.AdRemoteConfigReader

data class RemoteX3mTestAdUnits(
    val branchDefault: BranchFormats?,
    val branchAdmob: BranchFormats?,
    val branchX3m: BranchFormats?,
) {
    data class BranchFormats(
        val banners: FormatAdUnits<BannerAdsConfiguration>?,
        val mrec: FormatAdUnits<BannerAdsConfiguration>?,
        val interstitials: FormatAdUnits<InterstitialAdsConfiguration>?,
        val appopen: SimpleAdsConfiguration?
    )
    /**
     * One generic shape serves both banner and interstitial formats.
     */
    data class FormatAdUnits<T>(
        val configurations: List<T>,
        val networksOrder: List<String>
    )
    companion object {
        /**
         * Its return type is whatever AdRemoteConfigReader.parseRemoteConfig returns.
         */
        fun fromJson(json: String) = AdRemoteConfigReader.parseRemoteConfig(json)
    }
}
