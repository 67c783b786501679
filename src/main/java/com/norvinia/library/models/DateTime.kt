package com.norvinia.library.models

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * A point in time as the library stores it (UTC text that SQLite's datetime() compares with).
 */
data class DateTime(val offsetDateTime: OffsetDateTime) {
    companion object {
        val offsetDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssxxx")

        fun now(): DateTime = DateTime(OffsetDateTime.now(ZoneOffset.UTC))
    }
}
