/*
 * Reads the IAB US privacy string from the app's default-named shared preferences, fetching the
 * preferences anew on each access.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesProvider(private val context: Context) {
    private val preferences: SharedPreferences
        get() {
            return context.applicationContext.getSharedPreferences(
                context.applicationContext.packageName + "_preferences",
                Context.MODE_PRIVATE
            )
        }

    /**
     * Null when the key has not been stored.
     */
    val usPrivacyString: String?
        get() = preferences.getString("IABUSPrivacy_String", null)
}
