package com.ixdatra

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Watches the app's default preferences (where CMPs store the consent keys).
 */
internal abstract class BaseSharedPreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var context: Context
        private set

    fun start(context: Context) {
        this.context = context.applicationContext ?: context
        start(PreferenceManager.getDefaultSharedPreferences(this.context))
    }

    open fun start(sp: SharedPreferences) {
        sp.registerOnSharedPreferenceChangeListener(this)
    }
}
