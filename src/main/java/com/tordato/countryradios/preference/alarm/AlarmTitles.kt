package com.tordato.countryradios.preference.alarm

import com.tordato.countryradios.R

/**
 * The alarm widget's time title: the string that AlarmPreference reads the alarm time under and
 * hands to the time picker as the key to store the picked time under.
 */
object AlarmTitles {
    val alarmTitle: Int = R.string.pref_key_alarm_time
}
