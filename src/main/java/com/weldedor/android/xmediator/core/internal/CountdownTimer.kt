/*
 * Runs one countdown at a time on a coroutine, then invokes a suspend callback when the remaining
 * time reaches zero. Calling start replaces any earlier countdown, and cancel stops the running
 * one.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CountdownTimer(private val coroutineContext: CoroutineContext) {

    private var job: Job? = null
    private val remainingTime: AtomicLong = AtomicLong(0L)
    private var active: Boolean = true
    private var onTimeout: (suspend () -> Unit)? = null

    fun start(timeMillis: Long, onTimeout: (suspend () -> Unit)) {
        // Cancels any previous countdown so two callbacks never race.
        job?.cancel()
        remainingTime.set(timeMillis)
        this.onTimeout = onTimeout
        if (active) {
            job = CoroutineScope(coroutineContext).launch {
                // Counts the remaining time down in 200 ms steps before firing the callback
                while (remainingTime.get() > 0) {
                    // Time falls in 200 ms steps, so it rounds up: start(500) loops three times
                    // and fires after about 600 ms; start(0) fires at once.
                    delay(200L)
                    remainingTime.addAndGet(-200L)
                }
                onTimeout.invoke()
                cancel()
            }
        }
    }

    fun cancel() {
        // Clears the stored callback and zeroes the remaining time before stopping the job.
        onTimeout = null
        remainingTime.set(0L)
        job?.apply {
            if (isActive) {
                cancel()
            }
        }
    }
}
