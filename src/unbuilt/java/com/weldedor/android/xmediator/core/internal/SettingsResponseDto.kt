/*
 * Deserialized settings response that toSettings turns into domain settings. Nested DTOs are
 * mapped to domain types, and a missing logger block becomes the disabled logger configuration.
 * The user context is exposed separately and is left out of the converted settings.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

data class SettingsResponseDto(
    @SerializedName("toggles")
    private val toggles: Set<String>,
    @SerializedName("loggers")
    private val loggersConfiguration: LoggersConfigDto? = null,
    @SerializedName("ssc")
    private val segmentationSessionConfiguration: SegmentationSessionConfigDto? = null,
    @SerializedName("placements")
    private val placements: Set<String>? = null,
    @SerializedName("plugins")
    private val plugins: PluginsDto? = null,
    @SerializedName("context")
    val userContext: UserContextDto? = null,
) {
    /**
     * Analytics plugins come first, then MMP plugins, each tagged with its plugin type. A missing
     * plugins block or a missing list contributes nothing, so the plugin list can be empty.
     */
    fun toSettings(): Settings2 = Settings2(
        toggles = toggles,
        loggersConfiguration = loggersConfiguration?.toLoggersConfiguration() ?: LoggersConfiguration.disabled,
        segmentationSessionConfig = segmentationSessionConfiguration?.toDomain(),
        placements = placements,
        plugins = (plugins?.getAnalytics() ?: emptyList()).map { it.toPlugin(PluginType.ANALYTICS) } +
            (plugins?.getMmp() ?: emptyList()).map { it.toPlugin(PluginType.MMP) },
    )
}
