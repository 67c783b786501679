package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * The settings of the default preferences file, as [PreferencesHelpers] keeps them: each key is a string
 * resource id, resolved to the real preference key. Writes are applied in the background.
 */
object PrefsHelper {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context),
            Context.MODE_PRIVATE)

    private fun key(context: Context, key: Int): String = context.getString(key)

    @JvmStatic
    fun getBoolean(context: Context, key: Int, defValue: Boolean): Boolean =
        PreferencesHelpers.getBooleanSetting(context, key, defValue)

    @JvmStatic
    fun getInt(context: Context, key: Int, defValue: Int): Int = PreferencesHelpers.getIntSetting(context, key, defValue)

    @JvmStatic
    fun getLong(context: Context, key: Int, defValue: Long): Long = PreferencesHelpers.getLongSetting(context, key, defValue)

    @JvmStatic
    fun getString(context: Context, key: Int, defValue: String?): String? =
        PreferencesHelpers.getStringSetting(context, key, defValue)

    @JvmStatic
    fun getStringSetting(context: Context, key: Int): String? = PreferencesHelpers.getStringSetting(context, key)

    @JvmStatic
    fun getStringOrDefault(context: Context, key: Int, defValue: String?): String? = getString(context, key, defValue)

    @JvmStatic
    fun putBoolean(context: Context, key: Int, value: Boolean) = PreferencesHelpers.setBooleanSetting(context, key, value)

    @JvmStatic
    fun putInt(context: Context, key: Int, value: Int) = PreferencesHelpers.setIntSetting(context, key, value)

    @JvmStatic
    fun putLong(context: Context, key: Int, value: Long) = PreferencesHelpers.setLongSetting(context, key, value)

    @JvmStatic
    fun putString(context: Context, key: Int, value: String?) = PreferencesHelpers.setStringSetting(context, key, value)

    @JvmStatic
    fun setBoolean(context: Context, key: Int, value: Boolean) = putBoolean(context, key, value)

    @JvmStatic
    fun setLong(context: Context, key: Int, value: Long) = putLong(context, key, value)

    @JvmStatic
    fun setString(context: Context, key: Int, value: String?) = putString(context, key, value)

    @JvmStatic
    fun setStringSetting(context: Context, key: Int, value: String?) = putString(context, key, value)

    /** Stores a Boolean, Int, Long, Float or String under key; null removes the setting. */
    @JvmStatic
    fun putPreference(context: Context, key: Int, value: Any?) = edit(context) { editor ->
        val name = key(context, key)
        when (value) {
            null -> editor.remove(name)
            is Boolean -> editor.putBoolean(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            else -> editor.putString(name, value.toString())
        }
    }

    /** Runs block on one editor of the default preferences and applies all its changes together. */
    @JvmStatic
    fun edit(context: Context, block: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs(context).edit()
        block(editor)
        editor.apply()
    }

    @JvmStatic
    fun editPrefs(context: Context, block: (SharedPreferences.Editor) -> Unit) = edit(context, block)
}
