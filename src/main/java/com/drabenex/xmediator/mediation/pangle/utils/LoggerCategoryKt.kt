/*
 * Defines the adapter's two log categories, general and client-side bidding, as Category.Companion
 * extensions so callers write Category.pangleCategory.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val pangle = Category("NW-PANGLE")
private val pangleBidding = Category("NW-PANGLE-C2S")

/**
 * Log categories of the Pangle adapter.
 */
internal val Category.Companion.pangleCategory: Category
    get() = pangle

internal val Category.Companion.pangleBiddingCategory: Category
    get() = pangleBidding
