/*
 * Defines where Logger sends messages that pass its level filter; the default Impl discards them,
 * so seeing output requires replacing Logger.outputter.
 */
package com.obrazo.sdk.speedtestvideo

internal interface LogOutputter {
    fun output(file: String, message: String, level: Logger.LogLevel)

    class Impl : LogOutputter {
        override fun output(file: String, message: String, level: Logger.LogLevel) {
            // No output is produced for any level.
            when (level) {
                Logger.LogLevel.DEBUG -> Unit
                Logger.LogLevel.INFO -> Unit
                Logger.LogLevel.WARN -> Unit
                Logger.LogLevel.ERROR -> Unit
            }
        }
    }
}
