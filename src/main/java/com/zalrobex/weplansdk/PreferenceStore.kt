/*
 * Wraps one SharedPreferences with typed getters and savers.
 */
package com.zalrobex.weplansdk

import android.content.SharedPreferences

/** The SDK's stored values (its own SharedPreferences file). */
class PreferenceStore(private val preferences: SharedPreferences) {
    fun getBooleanPreference(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun saveBooleanPreference(key: String, value: Boolean) {
        // apply() updates memory at once and writes to disk in the background. A read right after
        // sees the new value, but a crash before the write can lose it.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getLongPreference(key: String, default: Long): Long = preferences.getLong(key, default)

    fun saveLongPreference(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException.
     */
    fun getStringPreference(key: String, default: String?): String? = preferences.getString(key, default)

    fun saveStringPreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
