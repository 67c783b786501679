package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Default shared preferences keyed by string resource ids.
 */
object PrefsHelper {

    @JvmStatic
    fun putLong(context: Context, keyResId: Int, value: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong(context.getString(keyResId), value).apply()
    }
}
