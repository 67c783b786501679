/*
 * Exposes one shared NW-MINTEGRAL logging category as an internal extension on Category's
 * companion.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val MINTEGRAL_CATEGORY = Category("NW-MINTEGRAL")

internal val Category.Companion.mintegralCategory: Category
    get() = MINTEGRAL_CATEGORY
