/*
 * Reads the stored night-mode preference and applies it to the whole app through
 * AppCompatDelegate. When nothing is stored the value defaults to "yes", so dark mode is on by
 * default.
 */
package com.garlano.ituner.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R

object NightModeUtils {

    private const val NIGHT_MODE_YES = "yes"
    private const val NIGHT_MODE_NO = "no"
    private const val NIGHT_MODE_AUTO = "auto"

    fun applyNightMode(context: Context) {
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val darkValue = sharedPref.getString(context.getString(R.string.pref_key_night_mode), NIGHT_MODE_YES)
        // Any stored string other than the three constants matches no branch, and the current
        // default night mode is left unchanged.
        when (darkValue) {
            NIGHT_MODE_AUTO -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
            NIGHT_MODE_YES -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            NIGHT_MODE_NO -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
