package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the block with the launching scope as receiver.
 */
internal suspend fun CoroutineScope.CollectionBlockRunner(
    block: suspend CoroutineScope.() -> Unit
) {
    // Adds no job or context, so a failure in block fails the launched job.
    block()
}
