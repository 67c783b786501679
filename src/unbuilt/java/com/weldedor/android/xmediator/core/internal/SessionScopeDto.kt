/*
 * Turns a session's ad repository report into the Gson form that is sent under the "ar" key. from
 * reads the cache status of six placements, keeps only the ad count for each, and wraps them
 * together. It returns null when the session is null or when none of the six placements has an
 * entry, so no empty report object is produced.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class SessionScopeDto(
    @SerializedName("ar")
    private val cache: AdRepositoryReportDto? = null,
) {
    companion object {
        fun from(sessionScope: SessionScope?): SessionScopeDto? {
            sessionScope ?: return null
            val adRepositoryReport = sessionScope.adRepositoryReport
            val bannerPhoneCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.bannerPhone
            )
            val bannerTabletCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.bannerTablet
            )
            val bannerMRecCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.bannerMrec
            )
            val interstitialCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.interstitial
            )
            val rewardedCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.rewarded
            )
            val appOpenCache = getCacheStatusDto(
                adRepositoryReport,
                AdPlacement.appOpen
            )

            // Placements with no map entry stay null inside the report; the report as a whole is
            // dropped only when all six are null.
            val adRepositoryReportDto = if (listOf(
                    bannerPhoneCache,
                    bannerTabletCache,
                    bannerMRecCache,
                    interstitialCache,
                    rewardedCache,
                    appOpenCache
                ).all {
                    it == null
                }) null else AdRepositoryReportDto(
                bannerPhoneCache,
                bannerTabletCache,
                bannerMRecCache,
                interstitialCache,
                rewardedCache,
                appOpenCache,
            )

            return adRepositoryReportDto?.let { SessionScopeDto(it) }
        }

        private fun getCacheStatusDto(
            adRepositoryReport: AdRepositoryReport,
            bannerPhone: AdPlacement,
        ): CacheStatusDto? {
            // The map is keyed by the placement's toString, so its keys must be written the same
            // way; whichever placement is passed is looked up, not just bannerPhone.
            return adRepositoryReport.cacheStatus[bannerPhone.toString()]?.let {
                CacheStatusDto(
                    it.adCount
                )
            }
        }
    }
}
