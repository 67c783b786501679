package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats a log line from the settings' pattern. Written from the loggers' calls: the pattern's
 * placeholders %timestamp%, %level%, %category% and %message% are replaced (a pattern with none of
 * them gives the message alone).
 */
class LogsFormatterService {
    private lateinit var dateFormat: SimpleDateFormat

    suspend fun init() {
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    fun format(pattern: String, timestamp: Long?, level: Level, category: Category, message: String): String {
        if (!pattern.contains('%')) return message
        val time = timestamp ?: System.currentTimeMillis()
        val formattedTime = if (::dateFormat.isInitialized) dateFormat.format(Date(time)) else time.toString()
        return pattern.replace("%timestamp%", formattedTime)
            .replace("%level%", level.name)
            .replace("%category%", category.marker)
            .replace("%message%", message)
    }
}
