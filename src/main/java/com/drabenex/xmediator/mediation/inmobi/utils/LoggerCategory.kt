/*
 * Supplies the shared "NW-INMOBI" logging category through an extension on Category's companion.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val category = Category("NW-INMOBI")
internal val Category.Companion.getLoggerCategory: Category
    get() = category
