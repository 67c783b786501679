/*
 * Keeps the whole remote config map as one JSON string under REMOTE_CONFIG_KEY and reads back only
 * its "circuit_breaker" section as a CircuitBreakerConfig. Each save overwrites the previous
 * string, and save errors are logged and swallowed. The read blocks the calling thread until the
 * store emits its first value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

internal class RemoteConfigRepository(
    private val dataStore: PreferencesStore,
) : MetadataSync {

    private val gson = Gson()

    companion object {
        @JvmField
        val REMOTE_CONFIG_KEY = stringPreferencesKey("remoteConfig")
    }

    override suspend fun saveRemoteConfig(remoteConfig: Map<String, Any?>) {
        try {
            dataStore.edit { preferences ->
                preferences[REMOTE_CONFIG_KEY] = gson.toJson(remoteConfig)
            }
        } catch (e: Exception) {
            XMediatorLogger.error(RemoteConfigLog.TAG) { "An error occurred while saving remote config in repository" }
            XMediatorLogger.debug(RemoteConfigLog.TAG) { "exception: ${e.stackTraceToString()}" }
        }
    }

    override fun getCircuitBreakerConfig(): CircuitBreakerConfig? = runBlocking {
        // When nothing has been saved yet, this yields null without parsing.
        dataStore.data.first()[REMOTE_CONFIG_KEY]?.let { rawJson ->
            try {
                // The config is parsed into an untyped map, its "circuit_breaker" entry is
                // serialized again, and that JSON is bound to the class. If the entry is absent,
                // Gson writes "null", which binds back to null.
                val configMap = gson.fromJson(rawJson, Map::class.java)
                val circuitBreakerJson = gson.toJson(configMap["circuit_breaker"])
                gson.fromJson(circuitBreakerJson, CircuitBreakerConfig::class.java)
            } catch (e: Exception) {
                XMediatorLogger.error(RemoteConfigLog.TAG) {
                    "An error occurred while retreiving config circuit_breaker"
                }
                // A malformed string gives null, the same result as having no config.
                null
            }
        }
    }
}
