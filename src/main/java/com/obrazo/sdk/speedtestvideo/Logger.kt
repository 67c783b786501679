/*
 * Drops messages below a shared minimum level and forwards the rest, tagged with this instance's
 * file name, to the shared outputter.
 */
package com.obrazo.sdk.speedtestvideo

internal class Logger(
    private val file: String
) {
    /**
     * These settings are shared by every Logger instance.
     */
    companion object {
        var minLevel = LogLevel.INFO
        var outputter: LogOutputter = LogOutputter.Impl()
    }

    enum class LogLevel(val value: Int) {
        DEBUG(0),
        INFO(1),
        WARN(2),
        ERROR(3)
    }

    fun debug(message: String) = log(message, LogLevel.DEBUG)

    private fun log(logMessage: String, logLevel: LogLevel) {
        if (isEnabled(logLevel)) {
            outputter.output(file, logMessage, logLevel)
        }
    }

    fun isDebugEnabled() = isEnabled(LogLevel.DEBUG)

    /**
     * Example: with minLevel INFO (1), DEBUG (0) is dropped and WARN (2) passes.
     */
    fun isEnabled(level: LogLevel) = level.value >= minLevel.value

    fun error(message: String) = log(message, LogLevel.ERROR)

    fun warn(message: String) = log(message, LogLevel.WARN)
}
