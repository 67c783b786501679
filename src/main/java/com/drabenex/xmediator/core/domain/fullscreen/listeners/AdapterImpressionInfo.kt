package com.drabenex.xmediator.core.domain.fullscreen.listeners

/** The revenue a network reports for an impression, with its extra values. Written from the adapters' calls. */
data class AdapterImpressionInfo @JvmOverloads constructor(
    val revenue: Double? = null,
    val extras: Map<String, Any?> = emptyMap(),
)
