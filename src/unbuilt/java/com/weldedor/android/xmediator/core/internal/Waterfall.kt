/*
 * Immutable configuration for one waterfall: its id and lifecycle, the ordered adapter instances,
 * confidence limits, auto-refresh, notify params, the optional next phase, caching of server bids,
 * and extra resolution time.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

internal data class Waterfall(
    val id: String,
    val adLifecycle: AdLifecycle,
    val instances: List<WaterfallAdapterConfiguration>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutoRefreshConfig,
    val notifyParams: Map<String, Any>?,
    val nextPhase: PhaseName?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
    val resolutionExtraTime: Duration?,
)
