package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXLogger

/** The SDK's loggers, per component or per component and ad unit, and one-off lines by tag. */
internal object CXLogger {
    fun forComponent(component: String): CloudXLogger = CloudXLogger("CX:$component")
    fun forAdUnit(component: String, adUnitId: String): CloudXLogger = CloudXLogger("CX:$component[$adUnitId]")

    fun d(tag: String, message: String, throwable: Throwable? = null) = forComponent(tag).d(message, throwable)
    fun i(tag: String, message: String, throwable: Throwable? = null) = forComponent(tag).i(message, throwable)
    fun w(tag: String, message: String, throwable: Throwable? = null) = forComponent(tag).w(message, throwable)
    fun e(tag: String, message: String, throwable: Throwable? = null) = forComponent(tag).e(message, throwable)

    /** Puts the log handler back to its starting level. */
    fun resetHandlers() {
        LogcatHandler.minLevel = LogcatHandler.DEFAULT_LEVEL
    }
}
