/*
 * Writes one fixed string under PreferenceKeys.VALUE_KEY in the given mutable preferences,
 * overwriting any earlier value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class StringPreferenceWriter2(
    private val value: String
) {
    fun write(preferences: MutablePreferences) {
        preferences[PreferenceKeys.VALUE_KEY] = value
    }
}
