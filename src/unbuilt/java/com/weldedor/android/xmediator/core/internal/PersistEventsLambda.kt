/*
 * Stores a batch of user-context events as one Gson JSON string under the user-context key,
 * replacing whatever that key held.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PersistEventsLambda(
    private val store: DataStoreUserContextStore,
    private val eventBatch: ContextData2,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        val events = eventBatch.events.map { entity ->
            UserContextItemDto(entity.encoding, entity.version, entity.hash, entity.data)
        }
        preferences[DataStoreUserContextStore.userContextKey] = store.gson.toJson(UserContextDto(events))
    }
}
