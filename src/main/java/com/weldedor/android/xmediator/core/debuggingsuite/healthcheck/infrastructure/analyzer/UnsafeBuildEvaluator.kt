/*
 * Reports a debug-flag issue when the most recent init-start event had the test or verbose flag
 * set. Severity and wording depend on the flag combination and on whether the injected
 * BuildChecker reports a DEBUG or RELEASE environment. A single evidence entry records the
 * environment and the enabled flags. Without an init-start event, or with both flags off, nothing
 * is reported.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildChecker
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildEnvironment
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class UnsafeBuildEvaluator(
    private val buildChecker: BuildChecker,
) : CheckEvaluator {
    override val id = "build_with_debug_flags"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Read test/verbose flags from the latest InitStartedEvent
        val initEvent =
            events.filterIsInstance<InitStartedEvent>()
                .lastOrNull()
                ?: return null

        val isTest = initEvent.test
        val isVerbose = initEvent.verbose
        // Earlier InitStartedEvents are ignored, so turning both flags off in the latest init
        // clears the issue.
        if (!isTest && !isVerbose) return null

        // The checker is queried only after a flag is found, so it is not consulted when there is
        // nothing to report.
        val debugBuild = buildChecker.getEnvironment()
        val flagLabel =
            when {
                isTest && isVerbose -> "test and verbose flags"
                isTest -> "test flag"
                isVerbose -> "verbose flag"
                else -> "no flag"
            }

        // This when has no else branch, so it must cover every BuildEnvironment value to compile,
        // and a new value needs its own case here.
        val (severity, title, suggestion) =
            when (debugBuild) {
                BuildEnvironment.DEBUG ->
                    Triple(
                        HealthCheckIssueSeverity.INFO,
                        "Build with $flagLabel",
                        "Debug build running with $flagLabel enabled. " +
                            "Remember to disable before store submission.",
                    )

                // In release builds the test flag, alone or with verbose, gives CRITICAL and
                // verbose alone gives WARNING, while debug builds always get INFO.
                BuildEnvironment.RELEASE ->
                    Triple(
                        if (isTest) HealthCheckIssueSeverity.CRITICAL else HealthCheckIssueSeverity.WARNING,
                        "Release Build with $flagLabel",
                        "Build running with $flagLabel enabled. Disable $flagLabel before store submission.",
                    )
            }

        return HealthCheckIssueState(
            id = id,
            severity = severity,
            title = title,
            description = suggestion,
            evidence =
                listOf(
                    HealthCheckIssueEvidence(
                        count = 1,
                        info =
                            buildMap {
                                // Example: a release build with only verbose set gives WARNING,
                                // the title "Release Build with verbose flag" and info holding the
                                // environment name plus flag_verbose=enabled; a disabled flag gets
                                // no key.
                                put("environment", debugBuild.name)
                                if (isTest) put("flag_test", "enabled")
                                if (isVerbose) put("flag_verbose", "enabled")
                            },
                    ),
                ),
        )
    }
}
