package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class ElapsedTimeLoop(
    private val delayMillis: Long,
    private val owner: BaseTracker
) {
    // After the initial delay, polls every 100 ms and reports to the owner's callback each time its interval has elapsed.
    suspend operator fun invoke(scope: CoroutineScope) {
        // The first report uses this constructor delay. Later reports use owner.delayMillis, which
        // may be a different value.
        delay(delayMillis)
        owner.callback?.invoke(delayMillis)

        var elapsedTime = 0L
        while (scope.isActive) {
            delay(100L)
            elapsedTime += 100L
            // Checked in 100 ms steps, so the interval rounds up. With owner.delayMillis of 250,
            // the callback fires at 300.
            if (elapsedTime >= owner.delayMillis) {
                owner.callback?.invoke(elapsedTime)
                // Resets after each report, so the callback receives the time since the last
                // report, not the running total.
                elapsedTime = 0L
            }
        }
    }
}
