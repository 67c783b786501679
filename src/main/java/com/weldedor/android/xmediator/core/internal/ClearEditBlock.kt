/*
 * Empties the given mutable preferences of all entries when invoked.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class ClearEditBlock {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.clear()
    }
}
