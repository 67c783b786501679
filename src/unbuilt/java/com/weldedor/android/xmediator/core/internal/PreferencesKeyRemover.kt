/*
 * Removes ConsentInformationStore.childDirectedKey from the given mutable preferences; an absent
 * key leaves them unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class PreferencesKeyRemover {
    operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(ConsentInformationStore.childDirectedKey)
    }
}
