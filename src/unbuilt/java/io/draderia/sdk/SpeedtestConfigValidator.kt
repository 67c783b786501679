package io.draderia.sdk

/**
 * Returns the config if speedtest is enabled and has servers, otherwise null.
 */
internal fun validateConfig(config: SpeedtestConfig?): SpeedtestConfig? {
    if(config == null) {
        DraderiaLog.d("SpeedtestConfig: not available")
        return null
    }
    // Enabled must be exactly true; a null flag counts as disabled.
    if (config.enabled != true) {
        DraderiaLog.d("SpeedtestConfig: not enabled")
        return null
    }
    if (config.servers.isNullOrEmpty()) {
        DraderiaLog.d("SpeedtestConfig: config missing servers")
        return null
    }
    return config
}
