/*
 * Persists the segmentation session config as a JSON string under a single preferences key.
 * readConfiguration logs the read, takes one snapshot of the stored preferences and parses the
 * JSON. It falls back to SegmentationSessionConfig.DEFAULT when the key is absent or parsing
 * fails. writeConfiguration serializes the given config with the same Gson instance and stores it
 * under that key.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

internal class SegmentationConfigStore(
    val dataStore: PreferencesStore,
    val gson: Gson,
) : SegmentationConfigSource {

    override suspend fun readConfiguration(): SegmentationSessionConfig {
        XMediatorLogger.debug(Category.segmentation) { getReadingMessage() }

        // A parse failure is logged as a warning and turned into null, so it reaches the same
        // DEFAULT fallback as a missing key instead of throwing to the caller.
        return dataStore.data.first()[sessionConfigKey]?.let { json ->
            try {
                gson.fromJson(json, SessionConfigDto::class.java).toConfig()
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.segmentation) { getReadErrorMessage(e) }
                null
            }
        } ?: SegmentationSessionConfig.DEFAULT
    }

    override suspend fun writeConfiguration(config: SegmentationSessionConfig) {
        dataStore.edit { pref ->
            pref[sessionConfigKey] = gson.toJson(config)
        }
    }

    private fun getReadingMessage(): String {
        return "Reading configuration..."
    }

    private fun getReadErrorMessage(e: Exception): String {
        return "Could not read configuration: ${e.message}"
    }
}

/**
 * A file-private key shared by both reads and writes, so the two always address the same entry.
 */
private val sessionConfigKey = PreferencesKeys.stringKey("x3m_segmentation_session_config")
