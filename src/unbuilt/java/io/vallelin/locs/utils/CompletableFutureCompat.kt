/*
 * Lets an outside caller set a result, failure or cancellation once and have it read through the
 * blocking Future calls. Whichever of complete, completeExceptionally or cancel first fills a
 * one-slot queue wins and then drives the inner FutureTask. Later calls return false and change
 * nothing.
 */
package io.vallelin.locs.utils

import io.vallelin.locs.models.Duration
import timber.log.Timber as XLog
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * CompletableFuture-like [Future] whose outcome is set from outside through [complete],
 * [completeExceptionally] or [cancel].
 *
 * The [FutureTask] wrapper hands the stored outcome to callers of [Future.get] once it has been set.
 */
class CompletableFutureCompat<V>: Future<V> {

    private sealed class Result<out V> {
        abstract val value: V
        class Ok<V>(override val value: V) : Result<V>()
        class Error(val e: Throwable) : Result<Nothing>() {
            /**
             * Thrown from inside the task's callable, so FutureTask.get reports it wrapped in an
             * ExecutionException.
             */
            override val value: Nothing get() = throw e
        }

        object Cancel : Result<Nothing>() {
            override val value: Nothing get() = throw CancellationException()
        }
    }

    /**
     * With capacity 1, offer fails once any outcome is stored, which makes the first completion
     * final.
     */
    private val completion = LinkedBlockingQueue<Result<V>>(1)
    /**
     * The callable runs only after a successful offer, so peek sees the stored outcome rather than
     * null.
     */
    private val result = FutureTask(Callable { completion.peek()!!.value })

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val successful = completion.offer(Result.Cancel)
        if (successful) result.cancel(mayInterruptIfRunning)
        return successful
    }

    /**
     * Will cause about-to-be-called [Future.get] to return [value].
     */
    fun complete(value: V): Boolean {
        val successful = completion.offer(Result.Ok(value))
        // Runs the callable on this thread, which stores the value in the task and wakes threads
        // blocked in get.
        if (successful) result.run()
        return successful
    }

    /**
     * Will cause about-to-be-called [Future.get] to throw supplied [Throwable].
     */
    fun completeExceptionally(ex: Throwable): Boolean {
        val successful = completion.offer(Result.Error(ex))
        if (successful) result.run()
        return successful
    }

    override fun get() = result.get()
    override fun get(timeout: Long, unit: TimeUnit) = result.get(timeout, unit)

    /**
     * Any Throwable, including timeouts and cancellation, is logged at info level, and .run { }
     * turns the result into Unit.
     */
    fun getSafely() = safely { get() }.run {  }

    fun getSafely(timeout: Long, unit: TimeUnit) = safely { get(timeout, unit) }.run { }

    fun getSafely(duration: Duration) = getSafely(timeout = duration.duration, unit = duration.timeUnit)

    private inline fun safely(action: () -> V) =
        try {
            action()
        } catch (t: Throwable) {
            XLog.i(t)
        }

    /**
     * True only when cancel won the slot, because Cancel is a single object.
     */
    override fun isCancelled() = completion.peek() == Result.Cancel

    override fun isDone() = !completion.isEmpty()
}
