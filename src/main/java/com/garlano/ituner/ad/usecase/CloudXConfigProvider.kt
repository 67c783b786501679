package com.garlano.ituner.ad.usecase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * Provides CloudX configuration by retrieving it from Firebase Remote Config
 */
internal object CloudXConfigProvider {

    /**
     * The CloudX configuration, fetched from Firebase Remote Config on first use
     */
    @get:JvmName("lazyCloudXConfig")
    private val cloudXConfig: X3mCloudConfig? by lazy {
        // Evaluated once per process, so later Remote Config activations do not change this value.
        fetchCloudXConfig()
    }

    /**
     * Gets the CloudX configuration from Firebase Remote Config
     */
    fun getCloudXConfig(): X3mCloudConfig? {
        return cloudXConfig
    }

    /**
     * Gets the CloudX configuration that is active
     */
    fun getActiveCloudXConfig(): X3mCloudConfig? {
        return getCloudXConfig()
    }

    /**
     * Fetches the CloudX configuration from Firebase Remote Config
     */
    private fun fetchCloudXConfig(): X3mCloudConfig? {
        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configProperty: FirebaseRemoteConfigValue = firebaseRemoteConfig.getValue("X3M_ENABLE_CLOUDX_ADS")
        // Only remote or in-app default values are parsed; any other source, such as the static
        // fallback, gives null and so no CloudX config.
        return when (configProperty.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                X3mCloudConfig.fromJson(configProperty.asString())
            }
            else -> null
        }
    }
}
