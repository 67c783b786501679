package io.draderia.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.produceIn

/**
 * Emits the best item from each time window.
 *
 * Collects items and emits the "best" one once [window] has elapsed since the
 * first item in the batch. Only compares items within the same wait cycle —
 * a late high-score item does not rescue an earlier low-score one beyond the window.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
internal fun <T> Flow<T>.bestInWindow(
    window: kotlin.time.Duration,
    selector: (T, T) -> T,
): Flow<T> = kotlinx.coroutines.flow.flow {
    kotlinx.coroutines.coroutineScope {
        // produceIn runs the upstream in this scope, so it is cancelled together with collection.
        val channel = produceIn(this)
        for (first in channel) {
            var best = first
            // Anchor selection deadline to first item
            val selectionDeadline = kotlin.time.TimeSource.Monotonic.markNow() + window
            while (true) {
                val remaining = selectionDeadline - kotlin.time.TimeSource.Monotonic.markNow()
                if (remaining <= kotlin.time.Duration.ZERO) break
                // Each pass recomputes the wait so the window stays anchored to the first item. A
                // closed channel or a null item ends the window early, and the current best is
                // still emitted.
                val hasMore = kotlinx.coroutines.selects.select<Boolean> {
                    channel.onReceiveCatching { result ->
                        val item = result.getOrNull()
                        if (item != null) { best = selector(best, item); true } else false
                    }
                    kotlinx.coroutines.selects.onTimeout(remaining) { false }
                }
                if (!hasMore) break
            }
            emit(best)
        }
    }
}
