package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Default implementation of [ForegroundWatcher] for connectivity observation.
 *
 * Wraps [ConnectivitySource] and a [CoroutineScope] to provide connectivity awareness.
 * Listens to changes in the underlying StateFlow for diagnostic logging.
 *
 * Logging:
 * - Initialization: logs the current connectivity state.
 * - State transitions:
 *   - Online->Offline: logs an info message.
 *   - Offline->Online: logs an info restoration message.
 * - awaitForeground behavior:
 *   - If online: returns immediately and logs in debug level
 *   - While offline: waits until connectivity is restored (indefinitely or with timeout)
 *     Start/end messages are logged in INFO level, timeout warnings are in WARNING level.
 */
internal class ConnectivityMonitorImpl: ForegroundWatcher {
    private val source: ConnectivitySource = AndroidConnectivitySource()
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * The cast holds because source is always created as AndroidConnectivitySource above; the flow
     * is read from the concrete type.
     */
    private val connectedFlow = (source as AndroidConnectivitySource).connected

    /**
     * Reports network connectivity from the source, not app visibility.
     */
    override val isForeground: Boolean get() = source.isConnected()
    override val foregroundFlow: StateFlow<Boolean> get() = connectedFlow

    override fun attach(application: Application) {
        source.initialize(application)
        XMediatorLogger.debug(Category.connectivityMonitor) { initializedMessage(this) }
        // A StateFlow hands its current value to each new collector; drop(1) skips it so only real
        // transitions are logged, since the start state is already logged above.
        connectedFlow
            .drop(1)
            .onEach { connected ->
                val tag = if (connected) Category.connectivityRestored else Category.connectivityLost
                val message = if (connected) {
                    "Device restored connection."
                } else {
                    "Device lost connection."
                }
                XMediatorLogger.info(tag) { message }
            }
            .launchIn(scope)
    }

    override suspend fun awaitForeground(timeout: Duration?): Boolean {
        if (source.isConnected()) {
            XMediatorLogger.debug(Category.connectivityMonitor) { alreadyOnlineMessage() }
            return true
        }

        // Not connected – wait until it becomes true (optionally with timeout).
        XMediatorLogger.info(Category.connectivityMonitor) { waitingMessage(timeout) }
        val satisfied = if (timeout == null) {
            awaitConnectedFlow()
        } else {
            // withTimeoutOrNull yields null on expiry and awaitConnectedFlow only returns true, so
            // "== true" turns a timeout into false.
            withTimeoutOrNull(timeout.inWholeMilliseconds) { awaitConnectedFlow() } == true
        }

        if (satisfied) {
            XMediatorLogger.info(Category.connectivityMonitor) { restoredMessage() }
        } else {
            XMediatorLogger.warning(Category.connectivityMonitor) { timeoutMessage(timeout) }
        }
        return satisfied
    }

    private suspend fun awaitConnectedFlow(): Boolean {
        // first() sees the current value before any update, so a connection restored after the
        // check in awaitForeground resumes at once instead of waiting for the next change.
        connectedFlow.filter { it }.first()
        return true
    }

    private companion object {
        private fun initializedMessage(monitor: ConnectivityMonitorImpl): String {
            return "ConnectivityMonitor initialized. Connected=${monitor.source.isConnected()}"
        }

        private fun alreadyOnlineMessage(): String {
            return "ConnectivityMonitor.awaitConnected: already online, continuing without wait."
        }

        private fun waitingMessage(timeout: Duration?): String = buildString {
            append("ConnectivityMonitor.awaitConnected: offline, waiting for connectivity")
            // inWholeSeconds truncates, so a 1500 ms timeout is logged as "1s" and anything under
            // a second as "0s".
            append(if (timeout != null) " (timeout=${timeout.inWholeSeconds}s)" else "")
            append('.')
        }

        private fun restoredMessage(): String {
            return "ConnectivityMonitor.awaitConnected: connectivity restored, resuming flow."
        }

        private fun timeoutMessage(timeout: Duration?): String = buildString {
            append("ConnectivityMonitor.awaitConnected: timed out waiting for connectivity")
            append(if (timeout != null) " after ${timeout.inWholeSeconds}s" else "")
            append('.')
        }
    }
}
