/*
 * Gson payload for one batch upload. It carries the events with app and SDK info, optional
 * time-series and last-session reports, test and verbose flags, and an optional user context.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class BatchRequestDTO(
    @SerializedName("events") private val events: List<EventDto>,
    @SerializedName("app") private val app: AppInfoDto,
    @SerializedName("sdk") private val sdk: SdkVersionInfo,
    @SerializedName("tfs") private val behavioralStatsReportTimeSeries: List<SessionFrameDto>?,
    @SerializedName("lss") private val lastSessionsReport: List<LastSessionDto>?,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("context") private val userContext: UserContext?,
)
