/*
 * Formats dates as timestamps with a numeric zone offset and reads the current time either as a
 * Date or as whole seconds.
 */
package com.garlano.mytuner.dataprovider.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {

    @JvmStatic
    fun formatDate(mDate: Date?): String {
        // A null date yields an empty string; otherwise the pattern gives year-month-day, a
        // literal T, 24-hour time and an offset such as +0100 in the device's default zone.
        if (mDate == null) {
            return ""
        }

        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(mDate) as String
    }

    @JvmStatic
    fun currentDate(): Date {
        val today = Date()
        val calendar = GregorianCalendar(Locale.UK)
        // Set the device's current date and time.
        calendar.time = today
        return calendar.time
    }

    @JvmStatic
    fun currentTimeSeconds(): Long {
        // Integer division truncates, so 1999 ms since the epoch gives 1.
        return System.currentTimeMillis() / 1000
    }
}
