/*
 * Gson form of one health-check issue, built from the domain issue state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal data class HealthCheckIssueStateDTO(
    @SerializedName("id")
    private val id: String,
    @SerializedName("severity")
    private val severity: String,
    @SerializedName("evidence")
    private val evidence: List<List<String>>
) {

    /**
     * Severity becomes its lowercased name, so CRITICAL is written as "critical"; each evidence
     * item becomes a list of "key: value" strings, one for each entry of its info.
     */
    constructor(issue: HealthCheckIssueState) : this(
        id = issue.id,
        severity = issue.severity.name.lowercase(),
        evidence = issue.evidence.map { evidenceItem ->
            evidenceItem.info.map { (key, value) -> "$key: $value" }
        }
    )
}
