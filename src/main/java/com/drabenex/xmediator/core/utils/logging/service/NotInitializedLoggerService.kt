package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.loggers.CacheLogger

/**
 * Holds the messages logged before the logger is started, so XMediatorLogger.startWith can replay
 * them to the configured service.
 */
internal class NotInitializedLoggerService(val cacheLogger: CacheLogger = CacheLogger()) : LoggerService {
    override fun log(category: Category, level: Level, message: () -> String) = cacheLogger.log(category, level, message)

    override fun log(timestamp: Long, category: Category, level: Level, message: () -> String) =
        cacheLogger.log(category, level, message)

    override fun clear() {
        cacheLogger.clear()
    }
}
