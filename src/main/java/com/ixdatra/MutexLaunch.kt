/*
 * Launches a coroutine in the given scope that runs its block while holding this Mutex, so blocks
 * launched through the same Mutex run one at a time.
 */
package com.ixdatra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

inline fun Mutex.launchWithLock(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    crossinline block: suspend CoroutineScope.() -> Unit
): Job = scope.launch(context, start) {
    // The lock is taken inside the new coroutine, so the caller is not blocked. It sits before the
    // try, so a cancellation while waiting never reaches unlock. Unlock in finally releases the
    // lock even when the block throws or is cancelled.
    lock()
    try {
        block()
    } finally {
        unlock()
    }
}
