package com.garlano.ituner.utils

import android.content.Context
import android.content.SharedPreferences

object SleepTimerHelper {
    fun restore(context: Context, preferences: SharedPreferences) {}
}
