package com.weldedor.android.xmediator.core.internal

/**
 * Configuration for cache reports.
 *
 * @property phases Report phases
 * @property maxSize Maximum number of report items
 * @property maxPartnerSize Maximum number of report items per partner
 * @property partnerFilter Partners to report, or null
 */
data class CacheReportConfig(
    val phases: List<String>,
    val maxSize: Int?,
    val maxPartnerSize: Int?,
    val partnerFilter: List<String>?,
)
