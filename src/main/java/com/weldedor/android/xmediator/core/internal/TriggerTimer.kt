/*
 * Counts down a delay in 200 ms steps on a coroutine and then invokes a callback, pausing and
 * resuming as a Boolean flow toggles. schedule cancels any earlier job, stores the remaining time
 * and, when enabled, launches a loop that decrements remainingMs until it reaches zero. pause
 * cancels the job but keeps remainingMs, so resume can reschedule from what is left, though only
 * when a callback is set. stop clears the callback and remaining time and cancels children of the
 * supplied context.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class TriggerTimer(
    val coroutineContext: CoroutineContext,
    val name: String,
    private val logTag: String,
    enabledFlow: Flow<Boolean>
) {

    private val scope = CoroutineScope(coroutineContext)
    private var triggerJob: Job? = null
    private val delayMs = 200L
    /**
     * Decremented by delayMs per tick, so firing rounds up to a multiple of 200. For example,
     * schedule(450) counts 450, 250, 50, -150 and triggers after 600 ms.
     */
    private val remainingMs = AtomicLong(0L)
    private var enabled = true
    private var finished = false
    private var onTrigger: (() -> Unit)? = null

    init {
        // distinctUntilChanged keeps repeated equal values from pausing or resuming twice.
        enabledFlow.distinctUntilChanged().onEach { enabledState ->
            enabled = enabledState
            if (enabled) resume() else pause()
        }.launchIn(scope)
    }

    fun schedule(time: Long) {
        // Cancelling first ensures that at most one countdown loop runs at a time.
        triggerJob?.cancel()
        remainingMs.set(time)
        finished = false

        if (enabled) {
            log { "Scheduling $name in $time ms" }
            triggerJob = scope.launch {
                while (remainingMs.get() > 0) {
                    delay(delayMs)
                    remainingMs.addAndGet(-delayMs)
                }
                log { "Triggering $name..." }
                onTrigger?.invoke()
                finished = true
                // Stopping after the trigger clears the callback, so a later resume will not
                // reschedule the timer.
                stop()
            }
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($logTag) ${message()}" }
    }

    fun pause() {
        log { "$name is now paused" }
        enabled = false
        triggerJob?.cancel()
    }

    fun resume() {
        log { "$name is now resumed" }
        enabled = true
        // A restart happens only when no countdown is running and a callback exists, so resuming
        // never launches a second loop.
        if((triggerJob?.isActive == false || triggerJob == null) && onTrigger != null) {
            schedule(remainingMs.get())
        }
    }

    fun stop() {
        onTrigger = null
        remainingMs.set(0L)
        if(triggerJob?.isActive == true) {
            log { "$name has been stopped" }
            triggerJob?.cancel()
        }
        // When the passed context holds a Job, this also cancels the enabledFlow collector
        // launched in init.
        coroutineContext.cancelChildren()
    }
}
