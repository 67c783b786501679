/*
 * Runs a callback once, after a countdown that can be paused and resumed, and logs each step under
 * the banner category. schedule launches a coroutine that counts remainingMillis down in 200 ms
 * ticks. pause cancels that coroutine but keeps the remaining time and the callback, so resume can
 * call schedule again with what is left. stop clears both, so a later resume does nothing.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DelayedAction(private val scope: CoroutineContext, private val name: String, private val tag: String) {

    private var job: Job? = null
    private var action: (() -> Unit)? = null
    private val remainingMillis = AtomicLong(0)
    private var active = true

    fun schedule(
        millis: Long,
        onTrigger: () -> Unit
    ) {
        // Cancelling first keeps a single countdown running, even when schedule is called again.
        job?.cancel()
        remainingMillis.set(millis)
        action = onTrigger
        // While paused, schedule only stores the time and callback, and resume launches them
        // later.
        if (active) {
            log { "Scheduling $name in $millis ms" }
            job = CoroutineScope(scope).launch {
                // Ticks are 200 ms, so 450 ms fires after three ticks (about 600 ms), and 0 fires
                // at once. A pause during a tick cancels it before the subtraction, so that tick's
                // progress is not counted.
                while (remainingMillis.get() > 0) {
                    val delayMillis = 200L
                    delay(delayMillis)
                    remainingMillis.addAndGet(-delayMillis)
                }
                log { "Triggering $name..." }
                onTrigger.invoke()
                // Clearing the action after firing keeps a later resume from firing it again.
                stop()
            }
        }
    }

    fun pause() {
        log { "$name is now paused" }
        active = false
        job?.cancel()
    }

    fun resume() {
        log { "$name is now resumed" }
        active = true
        // The check stops resume from starting a second countdown while one is still running.
        if (job?.isActive != true) {
            action?.let { schedule(remainingMillis.get(), it) }
        }
    }

    fun stop() {
        action = null
        remainingMillis.set(0)
        job?.takeIf { it.isActive }?.also {
            log { "$name has been stopped" }
            it.cancel()
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) {
            "($tag) ${message()}"
        }
    }
}
