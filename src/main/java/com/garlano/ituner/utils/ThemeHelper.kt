/*
 * Applies the app's night-mode setting through AppCompatDelegate and reads the night-mode bits
 * from an activity's current configuration.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R

object ThemeHelper {
    fun applyNightMode(context: Context, nightMode : String? = null) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val key = context.getString(R.string.z0)
        // An explicit argument overrides the stored preference, which defaults to "yes". Any value
        // other than the three listed leaves the current mode unchanged.
        when (nightMode ?: prefs.getString(key, "yes")) {
            "yes" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "no" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "auto" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    fun isLightTheme(activity : Activity) : Boolean {
        // Returns true when the night bits are YES or UNDEFINED, and false only when they are NO.
        return (activity.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO
    }
}
