/*
 * Stores the service's foreground flag and a source-provider string in one private
 * SharedPreferences file, through Context extension functions. resolveForeground prefers an
 * "extra_foreground" value from the start intent and saves it, so later starts without that extra
 * reuse it; if nothing was ever saved, the flag is true.
 */
package com.calbevan.background_service_plugin.util

import android.content.Context
import android.content.Intent
import androidx.core.content.edit

object ForegroundPrefs {
    private const val PREFS_NAME = "bg_service_prefs"
    private const val KEY_FG = "pref_foreground"
    private const val KEY_SRC_PROVIDER = "pref_src_provider"

    fun Context.saveForeground(foreground: Boolean) {
        val sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The core-ktx edit block applies asynchronously by default.
        sp.edit { putBoolean(KEY_FG, foreground) }
    }

    fun Context.saveSrcProvider(value: String) {
        val sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sp.edit { putString(KEY_SRC_PROVIDER, value) }
    }

    fun Context.loadForeground(default: Boolean = true): Boolean {
        val sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(KEY_FG, default)
    }

    fun Context.resolveForeground(intent: Intent?): Boolean {
        val hasExtra = intent?.hasExtra("extra_foreground") == true
        return if (hasExtra) {
            val fgFromIntent = intent!!.getBooleanExtra("extra_foreground", true)
            saveForeground(fgFromIntent)
            fgFromIntent
        } else {
            loadForeground()
        }
    }
}
