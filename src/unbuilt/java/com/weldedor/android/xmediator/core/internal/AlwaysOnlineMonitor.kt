/*
 * A ForegroundWatcher that always reports the foreground: isForeground is fixed at true, the
 * private flow is never changed from true, attach does nothing, and awaitForeground returns true
 * without waiting.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal object AlwaysOnlineMonitor : ForegroundWatcher {

    private val readyState = MutableStateFlow(true)
    override val isForeground: Boolean
        get() = true
    override val foregroundFlow: StateFlow<Boolean>
        get() = readyState

    override fun attach(application: Application) {
        // Nothing to observe, the state never changes
    }

    override suspend fun awaitForeground(timeout: Duration?): Boolean {
        return true
    }
}
