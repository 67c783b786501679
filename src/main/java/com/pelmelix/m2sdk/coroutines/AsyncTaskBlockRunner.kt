/*
 * Runs the given suspending block with the calling scope as its receiver, adding nothing else.
 */
package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.AsyncTaskBlockRunner(block: suspend CoroutineScope.() -> Unit) {
    block()
}
