/*
 * Forwards log calls that pass the configuration's category and level filter to a
 * PapertrailLogger. Each accepted call launches a coroutine on the logger's scope that truncates
 * the message, formats it with the configured pattern and hands it on, so log returns without
 * waiting.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

internal class RemoteLogger(
    private val config: RemoteLoggerConfiguration,
    private val formatterService: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    okHttpClient: OkHttpClient,
    papertrailLogger: PapertrailLogger? = buildHttpLogger(config, okHttpClient)
) : Logger {

    private val papertrailLogger: PapertrailLogger? = papertrailLogger

    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * Formatter setup runs in its own coroutine and is not awaited, so init returns before it
     * finishes.
     */
    override suspend fun init() {
        scope.launch(exceptionHandler) {
            formatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: String, level: Level, message: String) {
        if (config.allows(category = category, level = level)) {
            scope.launch(exceptionHandler) {
                // With maxMessageLength 5, "abcdefgh" becomes "abcde". With no limit, takeIf
                // yields null and the elvis below falls back to the full message.
                message
                    .takeIf { config.maxMessageLength != null }
                    ?.take(config.maxMessageLength!!)
                    .let {
                        // The formatted result goes to papertrailLogger, and when that is null the
                        // text is dropped.
                        formatterService.format(
                            pattern = config.pattern,
                            timestamp = timestamp,
                            level = level,
                            category = category,
                            message = it ?: message
                        )
                    }
                    .also { logMessage ->
                        papertrailLogger?.log(logMessage)
                    }
            }
        }
    }

    override fun cancel() = Unit
}
