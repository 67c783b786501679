/*
 * Supplies the shared logging category for this network and a readable label for each ad type,
 * used in log messages.
 */
@file:JvmName("LoggerCategoryKt")

package com.drabenex.xmediator.mediation.aps.utils

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category

private val APS_CATEGORY = Category("NW-APS")

internal val Category.Companion.apsCategory get() = APS_CATEGORY

/**
 * Rewarded ads are labelled "Video", and any other type yields null, so callers must handle a
 * missing label.
 */
fun AdType.adTypeLabel() = when (this) {
    AdType.BANNER -> "Banner"
    AdType.INTERSTITIAL -> "Interstitial"
    AdType.REWARDED -> "Video"
    else -> null
}
