/*
 * Creates the ad-quality service by reflection from the configured class name and builds its
 * adapter parameters from the configuration plus user data. It then initializes the service and
 * publishes it through AdQualityServiceProvider. A feature toggle gates the whole flow, and a
 * reflection failure is logged and ends the call with no service registered.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdQualityInitializer {

    companion object {
        internal fun formatInitialized(
            configuration: AdQualityServiceConfiguration,
        ): String {
            return "AdQualityService initialized: ${configuration.className}"
        }

        internal fun formatInitError(it: Exception): String {
            return "Failed to initialize AdQualityService: ${it.message}"
        }
    }

    suspend fun initAdQuality(
        context: Context,
        config: AdQualityServiceConfiguration,
        scheduler: Scheduler,
    ) {
        // Returning here skips the reflection entirely, so nothing is registered while the toggle
        // is off.
        if (!XMediatorToggles.isAdQualityEnabled) return

        // A missing class, a missing no-argument constructor or a class that is not an
        // AdQualityService all land in the catch, since the cast's ClassCastException is also an
        // Exception.
        val service = try {
            Class.forName(config.className).getDeclaredConstructor().newInstance()
                    as AdQualityService

        } catch (e: Exception) {
            XMediatorLogger.info(LogTags.INIT) { formatInitError(e) }
            return
        }

        val params = config.params
        val userProps = scheduler.userProperties.get()
        // toMutableMap makes a copy, so the keys added below never reach config.params.
        val adapterParams = params.toMutableMap()
        adapterParams.addCommonAdapterParams()
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            adapterParams["adapter_user_custom_properties"] = userProps.customProperties.all
        }
        val userId = userProps.userId
        // The key is left out entirely when there is no user id, rather than stored as null.
        if (userId != null) {
            adapterParams["adapter_user_id"] = userId
        }
        // The new configuration keeps the original name, class and timeout, and only replaces the
        // parameters.
        val adapterConfig = AdQualityServiceConfiguration(config.name, config.className, adapterParams, config.initTimeout)
        service.initialize(context, adapterConfig)

        // The provider is set only after initialize returns; if initialize throws, the exception
        // propagates and nothing is published.
        AdQualityServiceProvider.service = service
        AdQualityServiceProvider.name = config.name

        XMediatorLogger.info(LogTags.INIT) { formatInitialized(config) }
    }
}
