/*
 * Holds the local format pattern and optional length cap, and delegates every allows check to the
 * wrapped category configuration.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class LocalLoggerConfiguration(
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?
) : LoggerConfiguration {

    override fun allows(category: Category, level: Level) =
        categoryLoggerConfiguration.allows(category, level)
}
