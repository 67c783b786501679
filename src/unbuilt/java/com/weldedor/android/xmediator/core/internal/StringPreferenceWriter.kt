/*
 * Stores one fixed string in mutable preferences under the holder's key, overwriting any earlier
 * value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

private class StringPreferenceWriter(
    private val keyHolder: PreferenceKeys,
    private val value: String
) {
    suspend fun write(preferences: MutablePreferences) {
        preferences[keyHolder.key] = value
    }
}
