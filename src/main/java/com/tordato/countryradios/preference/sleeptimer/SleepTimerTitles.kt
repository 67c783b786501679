package com.tordato.countryradios.preference.sleeptimer

import com.tordato.countryradios.R

/**
 * The sleep-timer widget's titles: the strings that SleepTimerPreference reads its duration
 * (short) and its start time (long) under.
 */
object SleepTimerTitles {
    fun getSleepTimerShortTitle(): Int = R.string.pref_key_sleep_timer_duration

    fun getSleepTimerLongTitle(): Int = R.string.pref_key_sleep_timer_started_timestamp
}
