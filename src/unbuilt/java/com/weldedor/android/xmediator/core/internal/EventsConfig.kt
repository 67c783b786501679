package com.weldedor.android.xmediator.core.internal

/**
 * Configuration for events reporting
 * @property sampling Sampling configuration
 * @property batch Batching configuration
 */
internal data class EventsConfig(
    val sampling: EventsSampling?,
    val batch: BatchConfig
)
