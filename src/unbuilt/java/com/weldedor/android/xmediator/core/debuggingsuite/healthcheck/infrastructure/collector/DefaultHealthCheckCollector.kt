/*
 * Turns SDK API calls into timestamped health-check events and feeds them through an unbounded
 * channel to a single consumer coroutine. Each public method builds its event only if the gate is
 * not Disabled at call time. The consumer stores each event in the repository. When the gate
 * allows analysis, it then re-analyses the whole stored history, updates issues, logs a summary by
 * severity, auto-publishes, and may notify the badge. Events are handled one at a time in the
 * order they were sent, because only one loop reads the channel.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import android.content.Context
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.xmediator.core.internal.AdSpace
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.NetworkPartner
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The default scope caps Dispatchers.Default at the parallelism set in the companion, so work
 * launched in it runs on at most one thread at a time. A SupervisorJob keeps one failing child
 * from cancelling the scope's other children.
 */
internal class DefaultHealthCheckCollector(
    private val gateResolver: HealthCheckGateResolver,
    private val timeProvider: Clock,
    private val analyzerFactory: HealthCheckAnalyzerFactory,
    private val repository: HealthCheckRepository,
    private val reportService: HealthCheckReportService,
    private val badgeNotifier: HealthCheckBadgeNotifier,
    private val applicationContext: Context,
    coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default.limitedParallelism(NUM_PARALLEL_COROUTINES),
    ),
) : HealthCheckCollector {
    /**
     * With UNLIMITED capacity, trySend never fails for lack of room, so callers never block or
     * lose events to a full buffer. The buffer instead grows while the consumer lags.
     */
    private val eventChannel = Channel<HealthCheckEvent>(capacity = Channel.UNLIMITED)

    init {
        // The loop runs until the channel is closed or the scope is cancelled.
        coroutineScope.launch {
            for (event in eventChannel) {
                XMediatorLogger.debug(Category.healthCheck) { logCollectedEvent(event) }
                // The event is appended first so that the analysis below includes it.
                repository.appendEvent(event)

                // When the gate is Disabled, or Enabled with analysisEnabled false, the event is
                // only stored and no analysis runs.
                val gateState = gateResolver.gateState.value
                if (gateState is HealthCheckGateState.Enabled && gateState.analysisEnabled) {
                    // A new analyzer is created for every event and runs over the full stored
                    // list, so the cost per event grows with the history size.
                    val issues = analyzerFactory.create(applicationContext).analyze(repository.getEvents())
                    // The state combines the updated issues with the repository's current
                    // initFailed flag.
                    val healthCheckState = repository.updateIssues(issues).let {
                        HealthCheckState.of(it, repository.initFailed.value)
                    }
                    logIssuesBySeverity(issues)

                    // Auto-publishing runs whenever analysis ran, whatever the badge flags are.
                    reportService.autoPublishIfNeeded(healthCheckState)

                    // The gate state is read again, as it may have changed while analyzing.
                    val refreshedGateState = gateResolver.gateState.value
                    // The badge needs all three flags: Enabled, debuggingSuiteEnabled and
                    // autoBadgeEnabled.
                    if (refreshedGateState is HealthCheckGateState.Enabled &&
                        refreshedGateState.debuggingSuiteEnabled &&
                        refreshedGateState.autoBadgeEnabled
                    ) {
                        badgeNotifier.notifyIfNeeded(healthCheckState)
                    }
                }
            }
        }
    }

    /**
     * Each override passes emitEvent a factory whose argument `it` is the call-time timestamp. The
     * factory runs only when the gate is not Disabled.
     */
    override fun adClosed(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
    ) = emitEvent { AdClosedEvent(it, sdkInterface, placementId, adType) }

    override fun adCreated(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    ) = emitEvent { AdCreatedEvent(it, sdkInterface, placementId, adType) }

    override fun adOpportunityTracked(
        sdkInterface: SdkInterface,
        adOpportunityEvent: AdOpportunityEvent,
    ) = emitEvent {
        AdOpportunityTrackedEvent(it, sdkInterface, adOpportunityEvent.adType, adOpportunityEvent.adSpace)
    }

    override fun adShown(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        adSpace: String?,
    ) = emitEvent { AdShownEvent(it, sdkInterface, placementId, adType, adSpace) }

    override fun adapterAlreadyInitialized(
        sdkInterface: SdkInterface,
        name: String,
    ) = emitEvent { AdapterAlreadyInitializedEvent(it, sdkInterface, name) }

    override fun eventTracked(
        sdkInterface: SdkInterface,
        appEvent: AppEvent,
    ) = emitEvent {
        EventTrackedEvent(
            it,
            sdkInterface,
            appEvent.name,
            appEvent.properties?.all?.takeIf { properties -> properties.isNotEmpty() },
        )
    }

    override fun initCompleted(
        sdkInterface: SdkInterface,
        partners: List<NetworkPartner>,
    ) {
        // Reports every partner whose base SDK was already initialized.
        for (partner in partners) {
            val initialized = (
                try {
                    // The partner class is loaded by name and built with its no-argument
                    // constructor. A caught exception, or a class that is not
                    // DebuggingSuiteSupport, yields null and the partner is skipped.
                    Class.forName(partner.className).newInstance() as? DebuggingSuiteSupport
                } catch (e: Exception) {
                    null
                }
                ) ?: continue
            // `!= true` treats a null answer the same as false, so only a definite true continues.
            if (initialized.isBaseSdkInitialized(applicationContext) != true) continue

            // The med_key value is lowercased with Locale.ENGLISH so the device locale cannot
            // change the letters. It must then equal an AdSpace key exactly; for example "ABC"
            // becomes "abc" and matches only a key "abc". A non-String or missing value skips the
            // partner.
            val name = (partner.settings[INIT_CONFIG_KEY_MED_KEY] as? String)?.lowercase(Locale.ENGLISH)
                ?.let { key -> AdSpace.all.find { it.key == key } }
                ?: continue

            // These events always use SdkInterface.Simplified, not the caller's sdkInterface. Each
            // goes through emitEvent and its gate check separately.
            adapterAlreadyInitialized(SdkInterface.Simplified, name.key)
        }

        // The completion event is sent after all adapter events, so the consumer sees them first.
        emitEvent { InitCompletedEvent(it, sdkInterface) }
    }

    override fun initFailed(sdkInterface: SdkInterface) = emitEvent { InitFailedEvent(it, sdkInterface) }

    override fun initStarted(
        sdkInterface: SdkInterface,
        initSettings: InitSettings,
        appKey: String?,
    ) = emitEvent {
        // A null consent information records CMP automation as false. A null userProperties
        // records a null user id.
        InitStartedEvent(
            it,
            sdkInterface,
            initSettings.test,
            initSettings.verbose,
            initSettings.userProperties?.userId,
            appKey,
            initSettings.consentInformation?.isCMPAutomationEnabled ?: false,
        )
    }

    override fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean,
    ) = emitEvent { IsAdSpaceCappedCheckedEvent(it, sdkInterface, adSpace, adType, result) }

    override fun isInitializedChecked(
        sdkInterface: SdkInterface,
        result: Boolean,
    ) = emitEvent { IsInitializedCheckedEvent(it, sdkInterface, result) }

    override fun isReadyChecked(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        result: Boolean,
    ) = emitEvent { IsReadyCheckedEvent(it, sdkInterface, placementId, adType, result) }

    override fun loadRequested(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    ) = emitEvent { LoadRequestedEvent(it, sdkInterface, placementId, adType) }

    override fun purchaseTracked(
        sdkInterface: SdkInterface,
        purchaseEvent: PurchaseEvent,
    ) = emitEvent {
        PurchaseTrackedEvent(
            it,
            sdkInterface,
            purchaseEvent.sku,
            purchaseEvent.name,
            "${purchaseEvent.amount} ${purchaseEvent.currency}",
        )
    }

    override fun userPropertiesChanged(
        sdkInterface: SdkInterface,
        userProperties: UserProperties,
    ) = emitEvent {
        UserPropertiesChangedEvent(
            it,
            sdkInterface,
            userProperties.userId,
            userProperties.customProperties.all.takeIf { properties -> properties.isNotEmpty() },
        )
    }

    /**
     * Runs on the caller's thread. The gate is checked, the timestamp is taken, the event is built
     * and trySend queues it without suspending. The timestamp therefore marks the call, not the
     * time of processing.
     */
    private fun emitEvent(eventFactory: (Long) -> HealthCheckEvent) {
        val gateState = gateResolver.gateState.value
        // Only the Disabled state drops the event; every other gate state lets it through.
        if (gateState.isDisabled) {
            XMediatorLogger.debug(Category.healthCheck) { disabledLogMessage() }
            return
        }

        val timestamp = timeProvider.now()
        // The result of trySend is not checked; with unlimited capacity it fails only once the
        // channel is closed.
        eventChannel.trySend(eventFactory(timestamp))
    }

    private companion object {
        /**
         * With parallelism 1, any coroutines launched in the default scope never run at the same
         * time.
         */
        private const val NUM_PARALLEL_COROUTINES = 1

        private val HealthCheckGateState.isDisabled: Boolean
            get() = this is HealthCheckGateState.Disabled

        private fun disabledLogMessage() = "HealthCheck disabled, ignoring event"

        private fun logIssuesBySeverity(issues: List<HealthCheckIssueState>) {
            // Severities with no issues have no key in the map, which joinIssueIds prints as
            // "(none)".
            val stateBySeverity = issues.groupBy { it.severity }

            XMediatorLogger.debug(Category.healthCheck) { analysisSummary(issues, stateBySeverity) }
        }

        /**
         * For example, three issues with critical ids a and b and info id c give "HealthCheck
         * analysis completed: 3 issues - Critical: a,b - Warning: (none) - Info: c".
         */
        private fun analysisSummary(
            allIssues: List<HealthCheckIssueState>,
            stateBySeverity: Map<HealthCheckIssueSeverity, List<HealthCheckIssueState>>,
        ) = buildString {
            append("HealthCheck analysis completed: ${allIssues.size} issues - ")
            append("Critical: ${joinIssueIds(stateBySeverity, HealthCheckIssueSeverity.CRITICAL)} - ")
            append("Warning: ${joinIssueIds(stateBySeverity, HealthCheckIssueSeverity.WARNING)} - ")
            append("Info: ${joinIssueIds(stateBySeverity, HealthCheckIssueSeverity.INFO)}")
        }

        private fun joinIssueIds(
            stateBySeverity: Map<HealthCheckIssueSeverity, List<HealthCheckIssueState>>,
            severity: HealthCheckIssueSeverity,
        ) = stateBySeverity[severity]
            ?.joinToString(",") { it.id }
            ?: "(none)"

        /**
         * The text relies on the event's toString.
         */
        private fun logCollectedEvent(event: HealthCheckEvent): String = "Collecting event: $event"

        /**
         * Key in NetworkPartner.settings that initCompleted reads to find the adapter's AdSpace.
         */
        private const val INIT_CONFIG_KEY_MED_KEY = "med_key"
    }
}
