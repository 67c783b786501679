/*
 * Runs the health-check pipeline from recorded events to the state shown to the user. Events go
 * into one in-memory repository. An analyzer with two evaluators turns the event list into issues,
 * which are stored back in that same repository. The service then combines those issues with the
 * gate resolver's state. The first test checks that stored issues stay hidden until the gate is
 * resolved, and that an appended init failure then replaces them. The second test checks that
 * resolving with neither the debugging suite allowed nor test mode disables the gate and clears
 * the repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck

import org.robolectric.RuntimeEnvironment
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.DefaultHealthCheckAnalyzer
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.IsInitializedPollingEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.NoLoadBeforeInitEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's integration health check: the events recorded from the app's calls are analysed by
 * the evaluators, and the state the debugging suite shows follows the gate the init resolves.
 */
@RunWith(RobolectricTestRunner::class)
class HealthCheckAnalysisTest {

    /**
     * The scenario mixes one load before init with one load after it, so the analysis has to tell
     * them apart by timestamp.
     */
    @Test
    fun recordedCallsBecomeIssuesShownOnceTheGateOpens() = runBlocking {
        val repository = InMemoryHealthCheckRepository()
        val gate = HealthCheckGateResolver(repository)
        // The gate and the service both read the repository the events are written to, so stored
        // issues and gate state meet in one place.
        val service = DefaultHealthCheckService(repository, gate)
        // The evaluator list fixes which issue keys can appear; the assertions read them as
        // "no_load_before_init" and "is_initialized_polling".
        val analyzer = DefaultHealthCheckAnalyzer(listOf(NoLoadBeforeInitEvaluator(), IsInitializedPollingEvaluator()))

        // A load before init completes, then isInitialized polled nine times within ten seconds.
        repository.appendEvent(LoadRequestedEvent(1_000, SdkInterface.Simplified, "interstitial-1", AdType.INTERSTITIAL))
        (0 until 9).forEach { repository.appendEvent(IsInitializedCheckedEvent(2_000L + it * 500, SdkInterface.Simplified, false)) }
        // InitCompleted at 8000 ms splits the two loads: the load at 1000 ms comes before it and
        // the load at 9000 ms after it. The nine checks lie at 2000, 2500, …, 6000 ms, so checks
        // 1–8 end at 5500 ms and checks 2–9 start at 2500 ms, each span 3500 ms.
        repository.appendEvent(InitCompletedEvent(8_000, SdkInterface.Simplified))
        repository.appendEvent(LoadRequestedEvent(9_000, SdkInterface.Simplified, "interstitial-1", AdType.INTERSTITIAL))
        // Analysis runs once, over the events recorded so far; nothing later in the test runs it
        // again.
        repository.updateIssues(analyzer.analyze(repository.events))

        // Before the init resolves the gate, the suite shows no issues.
        assertEquals(HealthCheckState.Ready(), service.observeState().first())

        // The debugging suite is not allowed here, so test mode alone is what opens the gate.
        gate.resolve(RuntimeEnvironment.getApplication(), debuggingSuiteAllowed = false, test = true)
        val state = service.observeState().first()
        assertTrue(state is HealthCheckState.Ready)
        // getValue throws NoSuchElementException for an absent key, so a missing issue fails the
        // test here.
        val loadBeforeInit = state.issues.getValue("no_load_before_init")
        assertEquals(HealthCheckIssueSeverity.CRITICAL, loadBeforeInit.severity)
        // Only the load made before init completed counts.
        assertEquals(1, loadBeforeInit.evidence.single().count)
        // Nine checks with a threshold of eight make two overlapping windows.
        assertEquals(2, state.issues.getValue("is_initialized_polling").evidence.single().count)

        // A failed init replaces the issues by the init failure.
        repository.appendEvent(InitFailedEvent(10_000, SdkInterface.Simplified))
        // No analysis runs after the failure event, so the switch to init_failed alone comes from
        // appending the event.
        assertEquals(setOf("init_failed"), service.observeState().first().issues.keys)
    }

    /**
     * Resolving with both flags false should leave nothing behind: the gate is disabled, and the
     * events and init-failure flag recorded earlier are discarded.
     */
    @Test
    fun releaseAppOutsideTestModeDropsWhatWasRecorded() {
        val repository = InMemoryHealthCheckRepository()
        val gate = HealthCheckGateResolver(repository)
        // Gives the resolve both an event and an init failure to discard.
        repository.appendEvent(InitFailedEvent(1, SdkInterface.Simplified))

        // No coroutine is needed here, because the assertions read gateState.value and the
        // repository fields directly instead of collecting a flow.
        gate.resolve(RuntimeEnvironment.getApplication(), debuggingSuiteAllowed = false, test = false)

        assertEquals(HealthCheckGateState.Disabled, gate.gateState.value)
        assertTrue(repository.events.isEmpty())
        assertEquals(false, repository.initFailed.value)
    }
}
