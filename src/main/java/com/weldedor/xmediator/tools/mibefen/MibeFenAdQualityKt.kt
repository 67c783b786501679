package com.weldedor.xmediator.tools.mibefen

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every MibeFen log line carries the same "NW-MIBEFEN" category.
 */
private val mibeFenCategory = Category("NW-MIBEFEN")

internal val Category.Companion.MibeFen: Category get() = mibeFenCategory
