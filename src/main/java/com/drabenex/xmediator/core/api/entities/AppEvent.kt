package com.drabenex.xmediator.core.api.entities

/**
 * An app event the developer tracks through XMediatorAds.eventTracker. Written from its callers
 * (EventTracker, AnalyticsEventRouter, the health check); [custom] tells a developer-named event
 * from one of the SDK's own.
 */
data class AppEvent @JvmOverloads constructor(
    val name: String,
    val properties: CustomProperties? = null,
    val custom: Boolean = true,
)
