package com.pelmelix.m2sdk.logger

import android.util.Log

/**
 * The SDK's log, on logcat. A logger is named by the area it logs for; each line carries its own tag.
 */
class M2SDKLogger private constructor(private val name: String) {

    fun v(tag: String, message: String) {
        Log.v(tag, "[$name] $message")
    }

    fun d(tag: String, message: String) {
        Log.d(tag, "[$name] $message")
    }

    fun e(tag: String, message: String) {
        Log.e(tag, "[$name] $message")
    }

    companion object {

        private val loggers = mutableMapOf<String, M2SDKLogger>()

        @JvmStatic
        fun getLogger(name: String = "M2SDK"): M2SDKLogger = synchronized(loggers) {
            loggers.getOrPut(name) { M2SDKLogger(name) }
        }

        fun d(tag: String, message: String) {
            getLogger().d(tag, message)
        }
    }
}
