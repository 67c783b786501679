package io.cloudx.adapter.googlecommon

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Win-once impression gate: whichever path calls [win] first emits the event;
 * all later paths suppress.
 */
internal class ImpressionLatch(
    private val scope: CoroutineScope,
    private val graceMs: Long = 250L,
) {
    private val fired = AtomicBoolean(false)
    private var fallbackJob: Job? = null

    /**
     * compareAndSet lets only the first caller get true, even when callers race.
     */
    fun win(): Boolean = fired.compareAndSet(false, true)

    /** Cancels the pending fallback, if any. */
    fun cancel() {
        fallbackJob?.cancel()
        fallbackJob = null
    }

    /** Fires after [graceMs] unless another path already won the latch. */
    fun scheduleFallback(emit: () -> Unit) {
        // Scheduling again replaces any pending fallback, so at most one is pending.
        fallbackJob?.cancel()
        fallbackJob = scope.launch {
            delay(graceMs)
            // After the delay, emit runs only if no other path won the latch first.
            if (win()) emit()
        }
    }
}
