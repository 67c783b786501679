/*
 * Filters the SDK's log lines by level and sends the rest to android.util.Log.
 */
package io.cloudx.sdk.internal

import android.util.Log
import io.cloudx.sdk.CloudXLogLevel

/** Writes the SDK's log lines to logcat from [minLevel] up. */
internal object LogcatHandler {
    val DEFAULT_LEVEL = CloudXLogLevel.NONE

    @Volatile
    var minLevel: CloudXLogLevel = DEFAULT_LEVEL

    fun log(level: CloudXLogLevel, tag: String, message: String, throwable: Throwable?) {
        // With minLevel WARN, an INFO line (ordinal 1, below 2) is dropped while ERROR passes; a
        // minLevel of NONE drops every line.
        if (minLevel == CloudXLogLevel.NONE || level.ordinal < minLevel.ordinal) return
        when (level) {
            CloudXLogLevel.DEBUG -> Log.d(tag, message, throwable)
            CloudXLogLevel.INFO -> Log.i(tag, message, throwable)
            CloudXLogLevel.WARN -> Log.w(tag, message, throwable)
            CloudXLogLevel.ERROR -> Log.e(tag, message, throwable)
            CloudXLogLevel.NONE -> Unit
        }
    }
}
