/*
 * Writes the store's current session count into the given MutablePreferences under
 * SessionStore.sessionCountKey.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class PersistCountEdit(
    private val store: SessionStore
) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences[SessionStore.sessionCountKey] = store.sessionCount
    }
}
