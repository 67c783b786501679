/*
 * Immutable record of an analytics event's name, parameters and optional custom flag.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AnalyticsAppEvent(
    val name: String,
    val params: Map<String, Any>,
    val custom: Boolean?
)
