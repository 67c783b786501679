package com.drabenex.xmediator.core.api

/**
 * Lazy log message for an exception caught by [BannerExceptionHandler].
 *
 * @param exception The throwable caught by the coroutine exception handler.
 */
internal class BannerExceptionLogMessage(private val exception: Throwable) : () -> String {
    /**
     * The string is built only when invoke() is called, so formatting the exception is deferred
     * until the log message is needed.
     */
    override fun invoke(): String = "Banner exception caught: $exception"
}
