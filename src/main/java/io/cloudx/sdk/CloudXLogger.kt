package io.cloudx.sdk

import io.cloudx.sdk.internal.LogcatHandler

/**
 * A logger of the CloudX SDK for one component (and ad unit): each line goes to logcat through
 * [LogcatHandler] when its level is at or above the handler's minimum level.
 */
class CloudXLogger internal constructor(private val tag: String) {
    fun d(message: String, throwable: Throwable? = null) = LogcatHandler.log(CloudXLogLevel.DEBUG, tag, message, throwable)
    fun i(message: String, throwable: Throwable? = null) = LogcatHandler.log(CloudXLogLevel.INFO, tag, message, throwable)
    fun w(message: String, throwable: Throwable? = null) = LogcatHandler.log(CloudXLogLevel.WARN, tag, message, throwable)
    fun e(message: String, throwable: Throwable? = null) = LogcatHandler.log(CloudXLogLevel.ERROR, tag, message, throwable)
}
