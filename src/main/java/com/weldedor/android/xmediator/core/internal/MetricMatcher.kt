package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Defines conditions designed to match specific metrics based on attributes like ad type, ad space, or SKU.
 *
 * @property adTypes A set of ad types to match against.
 * @property adSpaces A set of ad space identifiers to match against.
 * @property skus A set of SKU identifiers to match against.
 */
data class MetricMatcher(
    val adTypes: Set<AdType>?,
    val adSpaces: Set<String>?,
    val skus: Set<String>?,
)
