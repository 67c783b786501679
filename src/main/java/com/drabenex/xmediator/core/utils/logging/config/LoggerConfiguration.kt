package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/** Which category/level pairs a logger lets through. Written from its implementations. */
interface LoggerConfiguration {
    fun allows(category: Category, level: Level): Boolean
}
