/*
 * Converts DateTime values to and from text for a SQLDelight column, using
 * DateTime.offsetDateTimeFormatter in both directions so stored strings read back.
 */
package com.norvinia.library.data.storage.commons

import com.norvinia.library.models.DateTime
import com.squareup.sqldelight.ColumnAdapter
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

internal class DateTimeStringAdapter : ColumnAdapter<DateTime, String> {

    override fun decode(databaseValue: String): DateTime {
        // An unparsable value is reported as an invalid format rather than a parse exception
        val dateTime = try {
            OffsetDateTime.parse(databaseValue, DateTime.offsetDateTimeFormatter)
                ?.let { DateTime(it) }
        } catch (exception: DateTimeParseException) {
            null
        }
        // A parse failure or null result ends here as an IllegalStateException that includes the
        // stored text.
        return dateTime ?: error("Invalid string date time format $databaseValue")
    }

    override fun encode(value: DateTime): String {
        // Formats with the formatter that decode parses with, so encoded values decode again.
        return value.offsetDateTime.format(DateTime.offsetDateTimeFormatter)
    }

}
