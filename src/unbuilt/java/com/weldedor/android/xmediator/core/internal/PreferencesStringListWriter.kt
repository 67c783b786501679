/*
 * Used as a preferences edit block, it stores the held key list as JSON under the syncer's storage
 * key.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferencesStringListWriter(
    private val listSyncer: ListSyncer,
    private val keys: List<String>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[ListSyncer.storageKey] = listSyncer.json.toJson(keys)
    }
}
