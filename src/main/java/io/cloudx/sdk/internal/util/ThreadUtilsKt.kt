/*
 * Suspend helpers that switch the calling coroutine onto one of ThreadUtils' dispatchers while
 * block runs, then resume with the value block returns.
 */
package io.cloudx.sdk.internal.util

import androidx.annotation.RestrictTo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(ThreadUtils.IODispatcher, block)
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(ThreadUtils.MainDispatcher, block)
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun <T> withMainImmediateContext(block: suspend CoroutineScope.() -> T): T {
    // Unlike withMainContext, this does not dispatch if the caller is already on the main thread.
    return withContext(ThreadUtils.MainImmediateDispatcher, block)
}
