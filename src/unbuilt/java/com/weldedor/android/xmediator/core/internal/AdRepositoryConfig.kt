/*
 * Holds repository-wide ad settings and resolves the settings for one ad type, falling back to
 * built-in defaults when none is configured.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdRepositoryConfig(
    val adTypeConfigs: List<AdSettings>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: GenericConfig?,
) {
    fun findAdTypeConfig(adType: AdType): AdSettings {
        // Types are matched by their string form and the first match wins; an unconfigured type
        // gets no auctions or settings, maxAds 2 and maxConsecutiveFailures 4.
        return adTypeConfigs.find { it.adType.toString() == adType.toString() } ?: AdSettings(
            auctions = emptyList(),
            settings = emptyList(),
            systemSettings = AdSystemSettings(
                maxAds = 2,
                maxConsecutiveFailures = 4,
            ),
            backoffPolicy = BackoffPolicy(3000L, 4, 2),
            concurrency = AdSettings.Concurrency(2),
            adType = adType
        )
    }

    internal data class GenericConfig(
        val iafConfig: IafConfig?,
    )
}
