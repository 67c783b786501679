package com.zalrobex.utils.date

import android.content.Context
import java.time.LocalDate
import java.time.ZoneId

/** An instant (millis) with its time zone. */
class WeplanDate(val millis: Long, val timezone: String = ZoneId.systemDefault().id) {

    /** A date as `yyyy-MM-dd` (e.g. the security patch), at the start of that day in UTC; 0 when unreadable. */
    constructor(date: String) : this(
        kotlin.runCatching { LocalDate.parse(date).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli() }.getOrDefault(0L),
        "UTC"
    )

    fun minusDays(days: Int) = WeplanDate(millis - days * DAY, timezone)

    fun plusHours(hours: Int) = WeplanDate(millis + hours * HOUR, timezone)

    fun isBefore(other: WeplanDate): Boolean = millis < other.millis

    fun isBeforeNow(): Boolean = millis < WeplanDateUtils.nowMillis()

    private companion object {
        const val HOUR = 3_600_000L
        const val DAY = 24 * HOUR
    }
}

object WeplanDateUtils {
    fun init(context: Context) {}

    fun nowMillis(): Long = System.currentTimeMillis()
}
