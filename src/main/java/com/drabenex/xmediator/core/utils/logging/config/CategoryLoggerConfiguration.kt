/*
 * Decides whether a category and level may be logged, using a map of per-category minimum levels
 * with an ANY entry as the default for categories that have no entry of their own.
 */
package com.drabenex.xmediator.core.utils.logging.config

import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class CategoryLoggerConfiguration(
    private val categories: Map<Category, Level>
) : LoggerConfiguration {

    override fun allows(category: Category, level: Level): Boolean {
        val categoryLevel: Level? = categories[category]
        if (categoryLevel != null) {
            // An explicit NONE entry blocks its category at every level, even when the ANY entry
            // would allow it.
            return categoryLevel != Level.NONE && level >= categoryLevel
        }
        // Categories without their own entry fall back to the ANY entry
        val anyLevel: Level = categories[anyCategory] ?: return false
        // An empty map, or one without an ANY entry, returns false above, so unlisted categories
        // are never logged.
        return level >= anyLevel
    }

    companion object {

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        internal val anyCategory = Category("ANY")
    }
}
