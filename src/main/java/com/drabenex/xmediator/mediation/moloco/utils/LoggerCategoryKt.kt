/*
 * Exposes one shared log category, tagged NW-MOLOCO, as Category.molocoCategory.
 */
package com.drabenex.xmediator.mediation.moloco.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val molocoCategoryName = Category("NW-MOLOCO")

val Category.Companion.molocoCategory: Category
    get() = molocoCategoryName
