/*
 * Writes the held string value under key into the given mutable preferences.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class PreferenceStringWriter(val value: String) {
    suspend operator fun invoke(preference: MutablePreferences) {
        preference[key] = value
    }
}
