/*
 * Immutable value holder grouping the session id, test and verbose flags, user properties, app and
 * device details, app status, consent wrapper and stats reports.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * The time series and debugging fields may be null; all other fields are required.
 */
internal data class InitializationRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val appDetails: AppDetails,
    val device: PlacementInfo2,
    val appStatus: AppStatus,
    val consent: WebClientWrapper,
    val globalStatsReport: GlobalStatsReport,
    val behavioralStatsReportTimeSeries: Session?,
    val debugging: Debugging?
)
