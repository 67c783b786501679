/*
 * Decides when to log a health-check report and writes it as JSON to its own log category.
 * autoPublishIfNeeded compares the state's critical issue ids and its id-plus-severity keys with
 * those of the last published report. A change in critical ids publishes at once; other changes
 * publish only after the cooldown and only when issues exist. publishReport logs the report and
 * then stores the sets and the time that later calls compare against.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.internal.Clock

internal class DefaultHealthCheckReportService(
    private val timeProvider: Clock,
    private val cooldownMillis: Long = DEFAULT_COOLDOWN_MILLIS
) : HealthCheckReportService {

    /**
     * Null until the first publish, so the first non-critical change is not held back by the
     * cooldown.
     */
    private var lastPublishedAt: Long? = null
    private var lastIssueIds: Set<String> = emptySet()
    private var lastIssueKeys: Set<String> = emptySet()

    override fun autoPublishIfNeeded(state: HealthCheckState) {
        val criticalIssues = state.issues.values.filter {
            it.severity == HealthCheckIssueSeverity.CRITICAL
        }
        val criticalIds = criticalIssues.map { it.id }.toSet()
        val issueKeys = state.issues.values.map { "${it.id}_${it.severity}" }.toSet()
        val now = timeProvider()

        // A change in the set of critical issues is published regardless of the cooldown
        if (criticalIds != lastIssueIds) {
            XMediatorLogger.debug(Category.healthCheck) { "HealthCheck report published due to critical change" }
            publishReport(state, criticalIds, issueKeys, now)
            return
        }

        // The same ids with the same severities as the last publish leave nothing new to report.
        if (issueKeys == lastIssueKeys) {
            return
        }

        val previousPublish = lastPublishedAt
        // With the default 300_000 ms cooldown, a change seen 120_000 ms after a publish is
        // skipped. Because the stored keys stay unchanged, a later call that still sees the
        // difference publishes it.
        if (previousPublish != null && now - previousPublish < cooldownMillis) {
            XMediatorLogger.debug(Category.healthCheck) { "HealthCheck report not published, cooldown active" }
            return
        }

        // This is reached only when critical ids are unchanged, so clearing every issue is not
        // logged here.
        if (state.issues.isEmpty()) {
            XMediatorLogger.debug(Category.healthCheck) { "HealthCheck report not published, no issues to report" }
            return
        }

        XMediatorLogger.debug(Category.healthCheck) { "HealthCheck report published due to cooldown change" }
        publishReport(state, criticalIds, issueKeys, now)
    }

    private fun publishReport(
        state: HealthCheckState,
        criticalIds: Set<String>,
        issueKeys: Set<String>,
        now: Long
    ) {
        val gateState = when (state) {
            is HealthCheckState.Ready -> "Ready"
            is HealthCheckState.InitFailed -> "InitFailed"
        }
        val report = HealthCheckReport(
            state = gateState,
            generatedAt = timeProvider(),
            issues = state.issues.values.toList()
        )
        XMediatorLogger.debug(Category.healthCheck) { "Publishing health check report with ${report.issues.size} issues" }
        XMediatorLogger.info(Category.healthCheckReport) { report.toJson() }
        // These values are stored only after the log line is written.
        lastIssueIds = criticalIds
        lastIssueKeys = issueKeys
        lastPublishedAt = now
    }

    companion object {
        private const val DEFAULT_COOLDOWN_MILLIS = 300_000L
    }

    private fun HealthCheckReport.toJson(): String {
        val dto = HealthCheckReportDTO(
            gateState = state,
            generatedAt = generatedAt,
            issues = issues.sortedBy { it.id }.map { HealthCheckIssueStateDTO(it) }
        )
        return Gson().toJson(dto)
    }
}
