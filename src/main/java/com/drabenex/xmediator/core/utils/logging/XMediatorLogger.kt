/*
 * Sends every log call through a LoggerService that can be swapped, and that starts as a
 * NotInitializedLoggerService whose cache keeps entries logged before startup. Only the first of
 * startWith or startWithInitFailed takes effect, because both are guarded by the started flag.
 * startWith replays the cached entries, with their stored timestamps, into a DefaultLoggerService.
 * startWithInitFailed switches to DisabledLoggerService and clears the cache. The four level
 * functions only choose a Level and pass the message on as a lambda.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.service.DefaultLoggerService
import com.drabenex.xmediator.core.utils.logging.service.DisabledLoggerService
import com.drabenex.xmediator.core.utils.logging.service.LoggerService
import com.drabenex.xmediator.core.utils.logging.service.NotInitializedLoggerService
import java.util.concurrent.atomic.AtomicBoolean

internal object XMediatorLogger {

    private val notInitialized: NotInitializedLoggerService = NotInitializedLoggerService()

    @Suppress("LateinitUsage")
    private var loggerService: LoggerService = notInitialized
    /**
     * Becomes true once, in whichever start function wins compareAndSet. clear() swaps the service
     * back but leaves this flag as it is.
     */
    private val started = AtomicBoolean(false) // check if the service is already started

    @JvmName("debug")
    fun debug(category: Category = Category.default, message: () -> String) = loggerService.log(
        category = category,
        level = Level.DEBUG,
        message = message
    )

    @JvmName("error")
    fun error(category: Category = Category.default, message: () -> String) = loggerService.log(
        category = category,
        level = Level.ERROR,
        message = message
    )

    @JvmName("info")
    fun info(category: Category = Category.default, message: () -> String) = loggerService.log(
        category = category,
        level = Level.INFO,
        message = message
    )

    @JvmName("warning")
    fun warning(category: Category = Category.default, message: () -> String) = loggerService.log(
        category = category,
        level = Level.WARN,
        message = message
    )

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    internal fun clear() {
        loggerService.clear()
        // Points logging back at the cache service, so later calls are cached again instead of
        // reaching the cleared service.
        loggerService = notInitialized
    }

    /**
     * Starts a new LoggerService with the required configuration
     */
    internal suspend fun startWith(
        test: Boolean,
        verbose: Boolean,
        config: LoggersConfiguration
    ) {
        if (started.compareAndSet(false, true).not()) { // check if service already started
            return
        }
        val newService = DefaultLoggerService(test, verbose, config)
        // init is awaited before the swap. Calls made while it runs still go to the
        // not-initialized service, so the replay below also picks them up.
        newService.init()
        loggerService = newService
        // report unsent messages of old service to new service
        notInitialized.cacheLogger.getCache().forEach {
            loggerService.log(it.timestamp, it.category, it.level, it.message)
        }
        // The cache is cleared only after the replay has read every entry, so no entry is dropped.
        notInitialized.clear()
    }

    /**
     * Disables the logging service because there was an initialization error
     */
    internal fun startWithInitFailed() {
        if (started.compareAndSet(false, true).not()) { // check if service already started
            return
        }
        loggerService = DisabledLoggerService()
        notInitialized.clear()
    }
}
