/*
 * Settings for sending logs to a server: a pattern, an optional length cap and server details,
 * with level filtering and URL checks delegated to the wrapped objects.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?
) : LoggerConfiguration {

    override fun allows(category: Category, level: Level) =
        categoryLoggerConfiguration.allows(category, level)

    fun isValidUrl(): Boolean = server.isValidUrl()
}
