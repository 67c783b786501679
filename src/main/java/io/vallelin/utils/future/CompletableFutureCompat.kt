/*
 * Implements a one-shot Future that callers complete by hand. The outcome is stored in a queue of
 * capacity one, so only the first call to cancel, complete or completeExceptionally takes effect.
 * A FutureTask run at that moment reads the stored outcome, so any waiting get call then returns
 * or throws.
 */
package io.vallelin.utils.future

import timber.log.Timber as XLog
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class CompletableFutureCompat<V> : Future<V> {

    /**
     * Once the queue is full, later offers fail, so those calls return false and change nothing.
     */
    private val completion: LinkedBlockingQueue<Result<V>> = LinkedBlockingQueue(1)
    private val result = FutureTask(
            Callable {
                // This runs only after a successful offer, so peek is non-null. For an Error the
                // getter throws, and the FutureTask keeps that as its exception.
                completion.peek()!!.value
            })

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = completion.offer(Result.Cancel).also {
        if (it) result.cancel(mayInterruptIfRunning)
    }

    fun complete(value: V): Boolean = completion.offer(Result.Ok(value)).also {
        if (it) {
            result.run()
        }
    }

    fun completeExceptionally(ex: Throwable): Boolean = completion.offer(Result.Error(ex)).also {
        if (it) {
            result.run()
        }
    }

    override fun isCancelled(): Boolean = completion.peek() is Result.Cancel

    override fun isDone(): Boolean = completion.isNotEmpty()

    override fun get(): V = result.get()

    override fun get(timeout: Long, unit: TimeUnit): V = result.get(timeout, unit)

    /**
     * Waits for the outcome but discards it; a cancellation, failure or timeout is only logged.
     */
    fun getSafely() {
        try {
            get()
        } catch (e: Throwable) {
            XLog.Forest.i(e)
        }
    }

    fun getSafely(timeout: Long, unit: TimeUnit) {
        try {
            get(timeout, unit)
        } catch (e: Throwable) {
            XLog.Forest.i(e)
        }
    }

    internal sealed class Result<out V> {
        abstract val value: V
        object Cancel : Result<Nothing>() {
            override val value: Nothing
                get() = throw CancellationException()
        }

        class Ok<V>(override val value: V) : Result<V>()
        class Error(val e: Throwable) : Result<Nothing>() {
            override val value: Nothing
                get() = throw e
        }
    }
}
