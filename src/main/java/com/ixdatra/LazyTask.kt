/*
 * Runs one suspend block at most once per instance and caches its result.
 */
package com.ixdatra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async

open class LazyTask<T> {

    /**
     * Null until the first start call; afterwards every start returns this same Deferred, even if
     * the block failed or was cancelled.
     */
    private var job: Deferred<T>? = null

    /**
     * Stays null until the block completes, and also stays null if it throws.
     */
    val value: T? get() = _value
    private var _value: T? = null

    open val scope: CoroutineScope by lazy { createScope() }

    // Starts the block only once; later calls get the same Deferred back
    @Synchronized
    fun start(block: suspend () -> T): Deferred<T> {
        val currentJob = job
        if (currentJob != null) {
            return currentJob
        }
        // The default scope is MainScope, so the block starts on the main dispatcher unless a
        // subclass overrides scope.
        val newJob = scope.async {
            runBlock(block)
        }
        job = newJob
        return newJob
    }

    private suspend fun runBlock(block: suspend () -> T): T {
        val result = block()
        // The result is stored before being returned, so value is set by the time awaiters resume.
        _value = result
        return result
    }

    companion object {

        private fun createScope(): CoroutineScope {
            return MainScope()
        }
    }
}
