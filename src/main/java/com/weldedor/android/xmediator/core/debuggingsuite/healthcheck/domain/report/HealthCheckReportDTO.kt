/*
 * JSON shape of a health-check report, with the keys gate_state, generated_at and issues as Gson
 * writes them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName

internal data class HealthCheckReportDTO(
    @SerializedName("gate_state")
    private val gateState: String,
    @SerializedName("generated_at")
    private val generatedAt: Long,
    @SerializedName("issues")
    private val issues: List<HealthCheckIssueStateDTO>
)
