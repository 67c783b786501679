/*
 * A suspend function object for DataStore edit blocks. It copies five fields of a TelemetryConfig
 * into a TelemetryConfigDto, serializes the DTO with the store's Gson, and writes the JSON string
 * under sessionConfigKey. Any exception is caught and logged as a warning, so a failed save leaves
 * that key at its previous value instead of failing the edit.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SaveConfigurationAction(
    private val store: SegmentationConfigStore,
    private val configuration: TelemetryConfig
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        try {
            XMediatorLogger.debug(LogTags.configuration) { describeConfiguration(configuration) }
            // Only the five listed fields go into the DTO, so other data on TelemetryConfig is not
            // persisted.
            preferences[SegmentationConfigStore.sessionConfigKey] =
                store.gson.toJson(
                    TelemetryConfigDto(
                        maxRecords = configuration.maxRecords,
                        maxRetentionTime = configuration.maxRetentionTime,
                        timeframes = configuration.timeframes,
                        lastSessionsCount = configuration.lastSessionsCount,
                        intervalUpdateTime = configuration.intervalUpdateTime
                    )
                )
        } catch (exception: Exception) {
            XMediatorLogger.warning(LogTags.configuration) { describeSaveError(exception) }
        }
    }

    companion object {
        private fun describeConfiguration(
            configuration: TelemetryConfig
        ): String = "Will save configuration: $configuration"

        private fun describeSaveError(
            exception: Exception
        ): String = appendMessage(exception, StringBuilder("Could not save configuration: "))
    }
}
