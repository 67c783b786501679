package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager

/**
 * Default shared preferences keyed by string resource ids.
 */
object PrefsHelper {
    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun edit(context: Context, block: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs(context).edit()
        block(editor)
        editor.apply()
    }

    fun getBoolean(context: Context, @StringRes key: Int, default: Boolean): Boolean =
        prefs(context).getBoolean(context.getString(key), default)

    fun putBoolean(context: Context, @StringRes key: Int, value: Boolean) =
        edit(context) { it.putBoolean(context.getString(key), value) }

    fun setBoolean(context: Context, @StringRes key: Int, value: Boolean) = putBoolean(context, key, value)

    fun getStringSetting(context: Context, @StringRes key: Int): String =
        prefs(context).getString(context.getString(key), "") ?: ""

    fun getStringOrDefault(context: Context, @StringRes key: Int, default: String?): String? =
        prefs(context).getString(context.getString(key), default)

    fun setStringSetting(context: Context, @StringRes key: Int, value: String?) =
        edit(context) { it.putString(context.getString(key), value) }

    fun getLong(context: Context, @StringRes key: Int, default: Long): Long =
        prefs(context).getLong(context.getString(key), default)

    @JvmStatic
    fun putLong(context: Context, keyResId: Int, value: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong(context.getString(keyResId), value).apply()
    }
}
