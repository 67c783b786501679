/*
 * Turns the health check service's state into UI models for a debugging screen. These models are a
 * per-severity count summary, three issue sections that can each be expanded or collapsed, and
 * share events. Both healthCheckSummary and uiState derive from observeState(), and uiState also
 * combines it with the local expandedSections flow, so toggling a section through onClicked makes
 * uiState emit again. Each issue's evidence becomes exactly one typed item, and toEvidenceItem
 * chooses the type from which keys appear in its info map. onShareClicked reads the current state
 * once and emits it on a shared flow, and onCleared cancels the scope those share requests run in.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.EvidenceItem
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.SdkIssue
import com.weldedor.android.xmediator.core.internal.AdSpace
import com.weldedor.android.xmediator.core.internal.AdapterAdSpace
import com.weldedor.android.xmediator.core.internal.AdapterRegistry
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.MediationNetworkMappingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * When no scope is passed, the view model creates its own scope on the main dispatcher, and it
 * owns that scope until onCleared cancels it.
 */
class HealthCheckViewModel(
    private val healthCheckService: HealthCheckService,
    private val mediationNetworkMappingService: MediationNetworkMappingService,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(DispatcherProvider().mainDispatcher.value),
) : HealthCheckContract {

    /**
     * Only the values of the issues map are counted, so keys play no part. For example, three
     * issues with severities CRITICAL, CRITICAL and INFO give Success(criticalIssues = 2,
     * warningIssues = 0, infoIssues = 1). InitFailed carries no counts at all.
     */
    override val healthCheckSummary = healthCheckService.observeState().map { state ->
        when (state) {
            is HealthCheckState.InitFailed -> HealthCheckSummaryUi.InitFailed

            is HealthCheckState.Ready -> {
                val criticalIssues = state.issues.values
                    .count { it.severity == HealthCheckIssueSeverity.CRITICAL }

                val warningIssues = state.issues.values
                    .count { it.severity == HealthCheckIssueSeverity.WARNING }

                val infoIssues = state.issues.values
                    .count { it.severity == HealthCheckIssueSeverity.INFO }

                HealthCheckSummaryUi.Success(
                    criticalIssues = criticalIssues,
                    warningIssues = warningIssues,
                    infoIssues = infoIssues,
                )
            }
        }
    }

    // Expanded/collapsed state of each section; all sections start expanded
    private val expandedSections = MutableStateFlow(
        mapOf(
            IssueSection.Type.BLOCKING to true,
            IssueSection.Type.RECOMMENDED to true,
            IssueSection.Type.INFORMATIVE to true,
        )
    )

    /**
     * combine emits again whenever either source changes. Because expandedSections is a StateFlow
     * with an initial value, the first UI state appears as soon as the service emits its first
     * state.
     */
    override val uiState = combine(
        healthCheckService.observeState(),
        expandedSections,
    ) { state, expandedState ->
        when (state) {
            is HealthCheckState.InitFailed -> HealthCheckUiState.initFailed()
            is HealthCheckState.Ready -> {
                // Despite its name, this map holds the issues of every severity, grouped by
                // severity in the order the issues map iterates. A severity with no issues has no
                // key here, so the lookups below return null, and buildIssueSection treats null as
                // an empty list.
                val blocking = buildList {
                    for (issue in state.issues.values) {
                        add(issue.severity to issue)
                    }
                }.groupBy(keySelector = { it.first }, valueTransform = { it.second })
                val blockingSection = buildIssueSection(
                    HealthCheckIssueSeverity.CRITICAL,
                    blocking[HealthCheckIssueSeverity.CRITICAL],
                    expandedState
                )
                val recommendedSection = buildIssueSection(
                    HealthCheckIssueSeverity.WARNING,
                    blocking[HealthCheckIssueSeverity.WARNING],
                    expandedState
                )
                val informativeSection = buildIssueSection(
                    HealthCheckIssueSeverity.INFO,
                    blocking[HealthCheckIssueSeverity.INFO],
                    expandedState
                )
                // The sections are passed by position in blocking, recommended, informative order,
                // so that order must match the constructor's parameters.
                HealthCheckUiState(
                    blockingSection,
                    recommendedSection,
                    informativeSection,
                )
            }
        }
    }

    /**
     * With the default settings there is no replay and no buffer. An emit made while nothing is
     * collecting is dropped, so a share event reaches only collectors that are active at that
     * moment.
     */
    private val shareInfoEvents = MutableSharedFlow<HealthCheckShareInfo>()
    override val shareInfo: SharedFlow<HealthCheckShareInfo> = shareInfoEvents.asSharedFlow()

    override val isHealthCheckEnabled: Flow<Boolean> =
        healthCheckService.isHealthCheckEnabled()

    override val isAutoBadgeEnabled: Flow<Boolean> =
        healthCheckService.isAutoBadgeEnabled()

    private val issueDetails: Map<String, List<Pair<String, String>>> = emptyMap()

    /**
     * The when over severity must stay exhaustive because it is used as an expression, so adding a
     * severity means adding a section type here.
     */
    private fun buildIssueSection(
        severity: HealthCheckIssueSeverity,
        states: List<HealthCheckIssueState>?,
        expandedState: Map<IssueSection.Type, Boolean>
    ): IssueSection {
        val type = when (severity) {
            HealthCheckIssueSeverity.CRITICAL -> IssueSection.Type.BLOCKING
            HealthCheckIssueSeverity.WARNING -> IssueSection.Type.RECOMMENDED
            HealthCheckIssueSeverity.INFO -> IssueSection.Type.INFORMATIVE
        }

        val issues = buildList<SdkIssue> {
            for (state in states ?: emptyList()) {
                val sdkIssue = SdkIssue(
                    state.title,
                    state.description,
                    state.evidence.map(::toEvidenceItem),
                    issueDetails[state.id].orEmpty(),
                    state.severity,
                )
                add(sdkIssue)
            }

        }
        // If the map has no entry for the type, the section shows as expanded, which matches the
        // initial value of expandedSections.
        return IssueSection(
            type,
            issues,
            expandedState[type] ?: true
        )
    }

    /**
     * The first matching key wins, checked in the order adapter, adType, event, purchase, then
     * userId or customProperties, and anything else becomes a generic item. For example, info that
     * holds both "adapter" and "event" produces an AdapterEvidenceItem, and the event is ignored.
     */
    private fun toEvidenceItem(evidence: HealthCheckIssueEvidence): EvidenceItem {
        // The name is lowercased with Locale.ENGLISH to compare it with AdSpace adapter names,
        // which keeps the comparison independent of the device locale's casing rules. On a match,
        // the registry's adapter name is used, falling back to the space's own name. With no
        // match, the raw value is kept, so "Foo" with no matching space stays "Foo".
        val adapterName = evidence.info["adapter"]?.toString()?.let { adapterName ->
            val adSpace = AdSpace.allSpaces.firstOrNull { it.adapterName == adapterName.lowercase(Locale.ENGLISH) }
            val adapter = if(adSpace != null) {
                AdapterRegistry.adapters[adSpace.adapterName] ?: AdapterAdSpace(adSpace.adapterName, emptyMap())
            } else {
                null
            }
            adapter?.adapterName ?: adapterName
        }
        val adType = evidence.info["adType"]?.toString()
        val event = evidence.info["event"]?.toString()
        val purchase = evidence.info["purchase"]?.toString()
        val userId = evidence.info["userId"]?.toString()

        // The as? cast checks only that the value is a Map, not the types of its keys.
        // joinToString uses its default ", " separator, so {a=1, b=2} becomes "a=1, b=2". This
        // string is computed even when an earlier branch is the one that gets used.
        @Suppress("UNCHECKED_CAST")
        val customProperties = (evidence.info["customProperties"] as? Map<String, Any?>)
            ?.entries
            ?.joinToString { (key, value) -> "$key=$value" }

        return when {
            adapterName != null -> EvidenceItem.AdapterEvidenceItem(
                evidence.count,
                adapterName
            )

            adType != null -> EvidenceItem.AdTypeEvidenceItem(
                evidence.count,
                adType,
                evidence.info["placementId"]?.toString()
            )

            // The event's properties are flattened the same way as customProperties, and the
            // result is null when "properties" is missing or is not a Map.
            event != null -> EvidenceItem.EventEvidenceItem(
                evidence.count,
                event,
                (evidence.info["properties"] as? Map<String, Any?>)
                    ?.entries
                    ?.joinToString { (key, value) -> "$key=$value" },
            )

            purchase != null -> EvidenceItem.PurchaseEvidenceItem(
                evidence.count,
                purchase,
                evidence.info["price"]?.toString()
            )

            // Either field is enough to pick this item, so the other one may arrive as null.
            userId != null || customProperties != null -> EvidenceItem.UserPropertiesEvidenceItem(
                evidence.count,
                userId,
                customProperties
            )

            else -> EvidenceItem.GenericEvidenceItem(
                evidence.count,
            )
        }
    }

    /**
     * A type with no entry counts as expanded, so the first toggle collapses it. The code copies
     * the map instead of mutating it because StateFlow emits only when the new value differs from
     * the old one by equals.
     */
    override fun onClicked(type: IssueSection.Type) {
        expandedSections.update { current ->
            current.toMutableMap().apply {
                put(type, !(get(type) ?: true))
            }
        }
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // first() takes the service's current state and then stops collecting, so each click
            // shares one snapshot.
            val state = healthCheckService.observeState().first()
            shareInfoEvents.emit(HealthCheckShareInfo.from(state))
        }
    }

    /**
     * Cancelling the scope stops any share still in progress, and launches made afterwards on this
     * scope do not run.
     */
    override fun onCleared() = coroutineScope.cancel()
}
