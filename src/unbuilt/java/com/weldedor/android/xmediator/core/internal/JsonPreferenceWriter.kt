/*
 * Serializes the map to JSON with the owner's Gson and stores it under the remote-config key,
 * replacing any earlier value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class JsonPreferenceWriter(
    private val owner: RemoteConfigRepository,
    private val values: Map<String, Any?>
) {
    fun write(preferences: MutablePreferences) {
        preferences[RemoteConfigRepository.REMOTE_CONFIG_KEY] = owner.gson.toJson(values)
    }
}
