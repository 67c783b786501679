package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LocalLogger

/**
 * The service XMediatorLogger.startWith builds from the settings' logger configuration: each
 * message goes to the configured loggers (the local one; the settings' remote logger is not
 * started here: it would post to the logs server the settings name), which filter it by
 * category and level. [test]/[verbose] come from the init settings; verbose lets every level of
 * every category through the local logger.
 */
internal class DefaultLoggerService(
    private val test: Boolean,
    private val verbose: Boolean,
    private val config: LoggersConfiguration,
    private val formatterService: LogsFormatterService = LogsFormatterService(),
) : LoggerService {

    private val loggers = mutableListOf<Logger>()

    suspend fun init() {
        config.local?.let { loggers.add(LocalLogger(it, formatterService)) }
        loggers.forEach { it.init() }
    }

    override fun log(category: Category, level: Level, message: () -> String) =
        log(System.currentTimeMillis(), category, level, message)

    override fun log(timestamp: Long, category: Category, level: Level, message: () -> String) {
        if (loggers.isEmpty()) return
        val text = message()
        loggers.forEach { it.log(timestamp, category, level, text) }
    }

    override fun clear() {
        loggers.forEach { it.cancel() }
        loggers.clear()
    }
}
