/*
 * Filters log calls through the local configuration and hands accepted ones to coroutines that
 * trim, format and dispatch them by level. init starts formatter setup in its own coroutine and
 * returns at once, and nothing here orders that setup before the format calls that log launches.
 * Failures inside any launched work go to the shared handler and never reach the caller.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
): Logger {

    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        // Exceptions are ignored and not propagated.
    }

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun cancel() {
        // no-op
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        // The filter runs on the caller's thread, so a rejected message launches no coroutine.
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                // Truncation keeps the first maxMessageLength characters; for example, a cap of 5
                // turns "message" into "messa".
                val msg = if (config.maxMessageLength != null) message.take(config.maxMessageLength) else message
                val out = logsFormatterService.format(config.pattern, timestamp, level, category, msg)
                logLocal(level, category, out)
            }
        }
    }

    private fun logLocal(level: Level, category: Category, message: String) {
        // Formatted messages are not written anywhere.
        when (level) {
            Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR -> Unit
            Level.NONE -> Unit // no-op
        }
    }
}
