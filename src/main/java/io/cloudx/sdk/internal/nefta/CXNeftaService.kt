/*
 * Tracks a Nefta session across app foreground and background transitions. Process lifecycle
 * events feed the service: each ON_START either resumes the stored session, if the app was away
 * for under 30 minutes, or starts a new one with the next sessionId and an init call that may
 * refresh the nuid. Each ON_STOP stamps the last-active time. Every save to the repository happens
 * under one mutex, and incrementAndSnapshotState numbers ad opportunities within the current
 * session.
 */
package io.cloudx.sdk.internal.nefta

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.utcNowEpochMillis
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Inactivity gap that ends a session: 29 minutes away resumes it, while 30 or more starts
 * sessionId + 1.
 */
private val SESSION_TIMEOUT_MS = 30.minutes.inWholeMilliseconds

/**
 * Registration runs on the main dispatcher because lifecycle observers must be added on the main
 * thread, and the buffer lets the observer hand events off without waiting for the collector on
 * the IO scope.
 */
private fun processLifecycleEvents(): Flow<Lifecycle.Event> = callbackFlow {
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    val observer = LifecycleEventObserver { _, e -> trySend(e) }
    lifecycle.addObserver(observer)
    // Runs when collection is cancelled, for example through cancel().
    awaitClose { lifecycle.removeObserver(observer) }
}.buffer().flowOn(Dispatchers.Main.immediate)

/**
 * Owns the Nefta session lifecycle: creating/resuming sessions,
 * tracking session counters (sessionId, adOpportunityId, timestamps), and
 * observing process lifecycle events for background/foreground handling.
 *
 * Delegates to [CXNeftaStateRepository] for persistence and
 * [CXNeftaApi] for the init network call.
 */
internal class CXNeftaService(
    private val stateRepo: CXNeftaStateRepository,
    private val requestProvider: CXNeftaRequestProvider,
    private val api: CXNeftaApi,
    scope: CoroutineScope = ThreadUtils.createIOScope("CXNeftaService"),
    appLifecycleEvents: Flow<Lifecycle.Event> = processLifecycleEvents(),
    private val clock: () -> Long = { utcNowEpochMillis() },
) {
    private val logger = CXLogger.forComponent("CXNeftaService")
    private val stateMutex = Mutex()

    // Collection starts at construction, and a new observer is brought up to the current lifecycle
    // state, so building this while the app is in the foreground still delivers ON_START.
    private val job = scope.launch {
        appLifecycleEvents.collect { event ->
            when (event) {
                Lifecycle.Event.ON_START -> startOrResumeSession()
                Lifecycle.Event.ON_STOP -> recordLastActive()
                else -> Unit
            }
        }
    }

    /**
     * Sends an init request to Nefta.
     * Returns the nuid from the Nefta response, or null if the request failed.
     */
    private suspend fun initNeftaSession(nuid: String?, sessionId: Int): String? {
        val headers = requestProvider.buildHeaders(nuid)
        val initRequest = requestProvider.buildInitRequest(nuid, sessionId)
        val result = api.init(initRequest, headers)
        if (result is CXResult.Failure) logger.w("Nefta init failed: ${result.error.formattedMessage}")
        // A failed call or a response without a nuid both yield null, and the caller then keeps
        // the stored nuid.
        return result.successOrNull()?.nuid
    }

    private suspend fun recordLastActive() = stateMutex.withLock {
        // This timestamp is what the next ON_START measures the inactivity gap from.
        stateRepo.save(state.copy(lastActiveTimestamp = clock()))
    }

    private suspend fun startOrResumeSession() {
        val now = clock()

        val state = stateMutex.withLock {
            state.also { state ->
                val inactiveForMs = now - state.lastActiveTimestamp
                val neverActive = state.lastActiveTimestamp == 0L
                val sessionExpired = !neverActive && inactiveForMs >= SESSION_TIMEOUT_MS

                // A stored timestamp of 0 marks a first launch, which takes the new-session path
                // with sessionId 0.
                if (neverActive || sessionExpired) return@also // continue to new session path
                logger.d("Session resumed (inactive ${inactiveForMs / 1000}s, within timeout)")
                stateRepo.save(state.copy(lastActiveTimestamp = now))
                // Non-local return out of the inline withLock lambda ends the method, and the lock
                // is still released.
                return@startOrResumeSession // early return
            }
        }

        // For example, a stored sessionId of 4 after 45 minutes away gives 5.
        val sessionId = if (state.lastActiveTimestamp == 0L) 0 else state.sessionId + 1
        // The network call runs outside the lock, so incrementAndSnapshotState is not blocked
        // while it waits.
        val nuid = initNeftaSession(state.nuid, sessionId) ?: state.nuid
        // Copies the current state rather than the earlier snapshot, so fields not set here keep
        // any change saved during the init call.
        stateMutex.withLock {
            stateRepo.save(
                this.state.copy(
                    nuid = nuid,
                    sessionId = sessionId,
                    lastActiveTimestamp = now,
                    lastSessionStartTimestamp = now,
                    adOpportunityId = 0,
                )
            )
        }
        logger.d("New session started: sessionId=$sessionId, nuid=$nuid")
    }

    /** Cancels the service and its state repository. */
    fun cancel() {
        job.cancel()
        stateRepo.cancel()
    }

    // Unlocked read straight from the repository.
    val state: NeftaState
        get() = stateRepo.getState()

    /**
     * Atomically increments [NeftaState.adOpportunityId] and returns the resulting state.
     */
    suspend fun incrementAndSnapshotState(): NeftaState = stateMutex.withLock {
        // For example, 3 becomes 4, and because a new session resets the value to 0, its first
        // opportunity is 1.
        val updated = state.copy(adOpportunityId = state.adOpportunityId + 1)
        stateRepo.save(updated)
        updated
    }
}
