package com.ixdatra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Debouncer(
    private val scope: CoroutineScope,
    private val delayMs: Long,
    private val leading: Boolean = false
) {
    private var job: Job? = null

    fun submit(action: suspend () -> Unit) {
        // In leading mode a pending run swallows new submissions; otherwise the newest one replaces it.
        if (leading && job?.isActive == true) return

        if (!leading) {
            job?.cancel()
        }

        // Both modes wait delayMs first. In leading mode the job stays active while the action
        // runs, so submissions are dropped then too.
        job = scope.launch {
            delay(delayMs)
            action.invoke()
        }
    }
}
