/*
 * Judges the privacy consent setup from the last init-started event. With CMP automation on, it
 * requires the CMP dependency and raises a critical issue when it is missing. With automation off,
 * it reads the current consent from the consent provider. It returns a warning when the status
 * equals 1 with neither a TC nor an AC string. Failing that, it returns an info issue when Google
 * Ads is present and all three privacy strings are absent. At most one issue is returned per call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.internal.ConsentProvider

internal class CMPEvaluator(
    private val cmpEnrichedConsentRepository: ConsentProvider,
    private val googleChecker: GoogleChecker = DefaultGoogleChecker()
) : CheckEvaluator {

    override val id = "privacy_gate_before_init"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Only the last init counts, so an earlier init with different settings is ignored; with
        // no init event at all there is nothing to judge.
        val initEvent = events.filterIsInstance<InitStartedEvent>().lastOrNull() ?: return null
        // An unknown automation flag also yields no issue, and neither branch is taken.
        val automation = initEvent.isCMPAutomationEnabled ?: return null

        if (automation) {
            return if (!googleChecker.hasCMPDependency()) {
                HealthCheckIssueState(
                    id = id,
                    severity = HealthCheckIssueSeverity.CRITICAL,
                    title = "Google UMP is not present",
                    description = "When selecting the cmpAutomationEnabled flow, you are required to provide the " +
                        "Google UMP SDK for us to use. Please add the dependency."
                )
            } else {
                null
            }
        } else {
            // Consent is read when evaluate runs, not taken from the init event, so it reflects
            // the provider's state at analysis time.
            val consent = cmpEnrichedConsentRepository.consentData().cmpConsent
            val hasGoogle = googleChecker.hasGoogleAdsDependency()
            // Example: status 1 with tcString and acString both null gives the warning; the same
            // status with only an AC string set gives no warning here.
            val consentMissing = if (consent.status == 1 &&
                consent.tcString == null &&
                consent.acString == null
            ) {
                HealthCheckIssueState(
                    id = id,
                    severity = HealthCheckIssueSeverity.WARNING,
                    title = "CMP consent missing",
                    description = "You are running in a GDPR region but there is no CMP consent at the time of our " +
                        "init. CMP consent is recommended for better ad revenue and making sure all mediators work " +
                        "correctly.",
                    evidence = listOf(
                        HealthCheckIssueEvidence(
                            count = 1,
                            info = mapOf(
                                "TC string" to (consent.tcString ?: "(missing)"),
                                "AC string" to (consent.acString ?: "(missing)")
                            )
                        )
                    )
                )
            } else {
                null
            }

            // The warning takes precedence, so the Google info check runs only when no warning was
            // built.
            return consentMissing ?: if (hasGoogle) {
                // Any one of the three strings being present is enough to skip the info issue.
                if (consent.tcString == null &&
                    consent.acString == null &&
                    consent.usPrivacyString == null
                ) {
                    HealthCheckIssueState(
                        id = id,
                        severity = HealthCheckIssueSeverity.INFO,
                        title = "CMP consent missing for Google Ads",
                        description = "Google Ads requires CMP consent to work correctly. Add CMP integration before " +
                            "calling the XMediator init. This check may fail if running in a non-CMP-relevant " +
                            "region; in that case, dismiss it or run in CMP-relevant region.",
                        evidence = listOf(
                            HealthCheckIssueEvidence(
                                count = 1,
                                info = mapOf(
                                    "TC string" to (consent.tcString ?: "(missing)"),
                                    "AC string" to (consent.acString ?: "(missing)"),
                                    "US privacy string" to (consent.usPrivacyString ?: "(missing)"),
                                    "Google dependency" to "detected"
                                )
                            )
                        )
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
