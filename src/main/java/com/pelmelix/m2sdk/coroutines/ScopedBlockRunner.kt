/*
 * Calls the block once on the caller's scope and suspends until it returns.
 */
package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ScopedBlockRunner(
    block: suspend CoroutineScope.() -> Unit
) {
    block()
}
