/*
 * Runs a one-shot timer on the main thread that calls onExpired after expirationTime milliseconds.
 * A null time schedules nothing, and after destroy the scope is ended for good.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TestAdExpiration(
    private val expirationTime: Long?,
    private val onExpired: () -> Unit
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun destroy() {
        cancel()
        scope.cancel()
    }

    fun schedule() {
        cancel()
        expirationTime?.let { expirationTime ->
            job = scope.launch {
                delay(expirationTime)
                // Cleared before the callback so that onExpired may call schedule again.
                job = null
                onExpired.invoke()
            }
        }
    }
}
