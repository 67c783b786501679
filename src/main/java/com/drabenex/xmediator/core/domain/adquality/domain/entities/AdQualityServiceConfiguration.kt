package com.drabenex.xmediator.core.domain.adquality.domain.entities

import kotlin.time.Duration

class AdQualityServiceConfiguration(
    val name: String = "",
    /**
     * The class name to instantiate the service.
     */
    val className: String,
    /**
     * The configuration params from the adapter.
     */
    val params: Map<String, Any>,
    /**
     * The maximum time to wait for the service to be initialized.
     */
    val initTimeout: Duration,
) {
    /**
     * Lets positional calls start with className; name is then set to an empty string.
     */
    constructor(className: String, params: Map<String, Any>, initTimeout: Duration) :
        this("", className, params, initTimeout)
}
