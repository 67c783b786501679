/*
 * Builds an AdRequestConfig for one ad unit. It combines the SDK identity from SdkState, device
 * info from the user source, the current user properties, a session settings snapshot and
 * SDK-event device metadata. Each createSession call reads every source again, so two calls can
 * return different configs if a source changes between them.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

@Suppress("LongParameterList")
internal class UserPropertiesInitializer(
    val appInfo: AppDetails,
    val userSource: UserSource,
    val userPropertiesProvider: UserPropertiesStore,
    deviceMetadataFactory: DeviceMetadataFactory,
    sessionSettings: SessionSettings,
) {
    /**
     * Both constructor arguments are kept only under their provider and source types, so only
     * those types' members are used below.
     */
    val deviceMetadataProvider: DeviceMetadataProvider = deviceMetadataFactory
    val sessionSettingsSource: SessionSettingsSource = sessionSettings

    public suspend fun createSession(adUnitConfig: AdUnitConfig): AdRequestConfig {
        val sdkName = SdkState.sdkName()
        // resolve returns a pair. This line takes its first component as the SDK id, and the next
        // line takes its second as the SDK version.
        val (sdkId, _) = Settings.resolve(SdkState.initSettings)
        val (_, sdkVersion) = Settings.resolve(SdkState.initSettings)
        val deviceInfo = userSource.fetch()
        val userProperties: UserProperties = userPropertiesProvider.userProperties.get()
        val sessionSettings = sessionSettingsSource.snapshot()
        // Every config built here carries metadata created with the SDK_EVENT type.
        val deviceMetadata = deviceMetadataProvider.create(DeviceMetadata.Type.SDK_EVENT)
        val placements = SdkState.placementList

        return AdRequestConfig(
            adUnitConfig = adUnitConfig,
            sdkName = sdkName,
            sdkId = sdkId,
            sdkVersion = sdkVersion,
            appInfo = appInfo,
            deviceInfo = deviceInfo,
            userProperties = userProperties,
            sessionSettings = sessionSettings,
            deviceMetadata = deviceMetadata,
            placements = placements,
        )
    }
}
