/*
 * Runs a suspend block under a time limit, so a timeout or any thrown exception becomes a failed
 * Result instead of propagating.
 */
package com.ixdatra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal suspend fun <T> runWithTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): Result<T> {
    return runCatching {
        withTimeout(timeMillis, block)
    }
}
