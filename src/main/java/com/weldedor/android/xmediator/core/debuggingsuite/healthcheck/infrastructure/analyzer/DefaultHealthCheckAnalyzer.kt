/*
 * Runs every evaluator, in list order, over the same event list and gathers the issues they
 * return, skipping any evaluator that returns null. The result keeps the evaluators' order, and an
 * empty list means no evaluator found an issue.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class DefaultHealthCheckAnalyzer(
    private val evaluators: List<CheckEvaluator>
) : HealthCheckAnalyzer {

    override fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState> {
        XMediatorLogger.info(Category.healthCheck) { "Analyzing ${events.size} events with ${evaluators.size} evaluators" }
        return buildList {
            evaluators.forEach { evaluator ->
                val issueState = evaluator.evaluate(events)
                if (issueState != null) {
                    add(issueState)
                }
            }
        }
    }
}
