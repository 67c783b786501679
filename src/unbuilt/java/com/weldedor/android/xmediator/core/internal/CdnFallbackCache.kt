/*
 * Keeps one CDN fallback configuration entry as a JSON string under a single preferences key and
 * reads it back. save copies the entry into a DTO, serializes it with Gson and writes it inside a
 * DataStore edit. load reads the current value for that key, parses it, and rebuilds the entry.
 * Both methods catch exceptions and log an error plus a debug message instead of throwing. load
 * returns null when nothing is stored, when a field is missing or when parsing fails.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlin.time.Duration.Companion.seconds

internal class CdnFallbackCache(
    private val dataStore: PreferencesStore,
) : Store {

    private val gson = Gson()

    override suspend fun save(entry: CdnFallbackCacheEntry) {
        try {
            val dto = CdnFallbackConfigurationCacheEntryDto(
                configuration = entry.configuration,
                savedAt = entry.savedAt,
                ttlSeconds = entry.ttl.inWholeSeconds,
            )
            val serialized = gson.toJson(dto)
            dataStore.edit { preferences ->
                preferences[CDN_FALLBACK_KEY] = serialized
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.cdnFallback) { "An error occurred while saving CDN fallback configuration in cache" }
            XMediatorLogger.debug(Category.cdnFallback) { "exception: ${e.message}" }
        }
    }

    override suspend fun load(): CdnFallbackCacheEntry? {
        // first() takes only the value the preferences flow currently emits and then stops
        // collecting, so this is a one-time read rather than a subscription.
        val configuration = CdnFallbackFlow(dataStore.data).first()

        if (configuration == null) {
            return null
        }

        return try {
            val dto =
                gson.fromJson(configuration, CdnFallbackConfigurationCacheEntryDto::class.java)
            // Gson can leave a field null when the stored JSON lacks it, so an incomplete record
            // gives null instead of a partial entry.
            val configurationMap = dto.configuration ?: return null
            val savedAt = dto.savedAt ?: return null
            val ttlSeconds = dto.ttlSeconds ?: return null
            CdnFallbackCacheEntry(
                configuration = configurationMap,
                savedAt = savedAt,
                ttl = ttlSeconds.seconds,
            )
        } catch (e: Exception) {
            XMediatorLogger.error(Category.cdnFallback) { "An error occurred deserializing cached CDN fallback configuration" }
            XMediatorLogger.debug(Category.cdnFallback) { "exception: ${e.message}" }
            null
        }
    }

    // Maps the stored preferences to the cached configuration string.
    private class CdnFallbackFlow(private val flow: Flow<Preferences>) : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            val collectorAdapter = CdnFallbackFlowCollector(collector)
            flow.collect(collectorAdapter)
        }

        private class CdnFallbackFlowCollector(private val collector: FlowCollector<String?>) :
            FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // Emits null when the preferences hold no value under the key, which load turns
                // into a null result.
                collector.emit(value[CDN_FALLBACK_KEY])
            }
        }
    }

    companion object {
        private val CDN_FALLBACK_KEY = stringPreferencesKey("cdn_fallback_configuration")
    }
}
