package io.cloudx.adapter.googlecommon

import kotlin.time.Duration

/**
 * Published fill state for one placement.
 */
internal sealed class FillState<out T> {
    object Idle : FillState<Nothing>()

    /**
     * startedAtMs is read from the worker clock, so the loop can time out a load that runs longer
     * than 61 seconds.
     */
    data class Loading(val startedAtMs: Long) : FillState<Nothing>()

    data class Cached<T : Any>(
        val ad: T,
        val fillTsMs: Long,
        val extracted: LoadedAdResponse,
    ) : FillState<T>()

    /** Transient — wait for [nextAttemptAtMs] then start the next load. */
    data class Backoff(
        val retryCount: Int,
        val nextAttemptAtMs: Long,
        val lastDelay: Duration,
    ) : FillState<Nothing>()

    /** Terminal — the prefetch loop does not retry. */
    data class PermanentFail(val reason: String) : FillState<Nothing>()
}
