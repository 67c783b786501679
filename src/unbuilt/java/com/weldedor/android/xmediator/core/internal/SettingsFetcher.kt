/*
 * Fetches app settings once, installs their toggles, then starts the logger and, if the app is
 * enabled, applies placements and saves segmentation. The settings plugins are held until
 * runPlugins runs them, so runPlugins only has effect after a successful fetch. After every
 * attempt that is not skipped, AuthHeaderInterceptor is replaced with one carrying the current
 * success flag.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SettingsFetcher(
    private val settingsSource: AppConfigProvider,
    sessionSaver: IndexedLoader,
    placementStore: SettingsPlacementStore,
    private val pluginRunner: PluginRegistry,
    private val application: Application,
) : DataStore2 {

    /**
     * The constructor arguments are kept as the narrower types that the methods call through.
     */
    private val sessionSaver: SettingsService = sessionSaver
    private val placementStore: NetworkFilter = placementStore
    private var initialized = false
    /**
     * Null means no plugins are waiting, either because no fetch succeeded with the app enabled or
     * because runPlugins already used them.
     */
    private var pendingSettings: List<SettingsPlugin>? = null

    override fun isInitialized(): Boolean = initialized

    override suspend fun fetchSettings() {
        if (initialized) {
            XMediatorLogger.info(LogTags2.TAG) { "Settings already fetched." }
            return
        }

        try {
            val appConfig = settingsSource.getAppConfig()
            val settings = sessionSaver.getSettings(appConfig)
            // This is set before the remaining steps; if any of them throws, the catch resets it,
            // so the next call fetches again from the start.
            initialized = true
            XMediatorLogger.info(LogTags2.TAG) { "Settings fetched successfully" }
            XMediatorLogger.debug(LogTags2.TAG) { "Settings: $settings" }
            // This must come before the logger and app checks below, since they read these
            // toggles.
            XMediatorToggles.setInternalToggles(settings.toggles)
            if (XMediatorToggles.isLoggerEnabled()) {
                XMediatorLogger.startWith(appConfig.appToken, appConfig.testMode, settings.logger)
            } else {
                XMediatorLogger.startWithInitFailed()
            }

            if (XMediatorToggles.isAppEnabled()) {
                applyPlacements(settings)
                saveSettingsSession(settings)
                // When the app is disabled, this stays null and runPlugins does nothing.
                pendingSettings = settings.plugins
            }
        } catch (error: Exception) {
            initialized = false
            XMediatorLogger.error(LogTags2.TAG) { "Error fetching settings: ${error.stackTraceToString()}" }
            error.message
        }

        // Unregistering first leaves a single interceptor instance. The early return above skips
        // this step.
        InterceptorRegistry.unregister(AuthHeaderInterceptor::class)
        InterceptorRegistry.register(AuthHeaderInterceptor(initialized))
    }

    private suspend fun saveSettingsSession(settings: Settings2) {
        // With no segmentation in the settings, nothing is saved.
        settings.segmentation?.let {
            XMediatorLogger.info(LogTags2.TAG) { "Saving segmentation session configuration from settings" }
            ServiceLocator.sessionStatsTracker.value.loadWithRequest(it)
        }
    }

    private fun applyPlacements(settings: Settings2) {
        if (XMediatorToggles.isUseSettingsPlacementsEnabled()) {
            XMediatorLogger.debug(LogTags2.TAG) { "Settings placements: ${settings.placements}" }
            placementStore.setDisabledNetworks(settings.placements)
        }
    }

    override suspend fun runPlugins() {
        // Clearing on the next line makes a second call a no-op until the next successful fetch.
        val plugins = pendingSettings ?: return
        pendingSettings = null
        XMediatorLogger.debug(LogTags2.TAG) {
            "Initializing ${plugins.size} settings-stage plugin(s) after consent resolution"
        }
        pluginRunner.initializePlugins(application, plugins)
    }
}
