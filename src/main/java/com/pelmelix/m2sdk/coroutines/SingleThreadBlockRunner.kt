/*
 * Invokes the block in the calling coroutine's context, switching no dispatcher or thread itself.
 */
package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.SingleThreadBlockRunner(
    block: suspend CoroutineScope.() -> Unit
) {
    block()
}
