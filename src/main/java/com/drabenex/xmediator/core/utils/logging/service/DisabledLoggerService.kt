/*
 * A LoggerService whose every member returns Unit at once, so callers log without checks.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/** Used after an initialization failure: every message is dropped. */
internal class DisabledLoggerService : LoggerService {
    /**
     * The message lambda is never called, so no text is built.
     */
    override fun log(category: Category, level: Level, message: () -> String) = Unit
    override fun log(timestamp: Long, category: Category, level: Level, message: () -> String) = Unit
    override fun clear() = Unit
}
