/*
 * Wraps CounterOwner.refresh for the owner as a suspend block taking a CoroutineScope, which it
 * ignores.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class RefreshCoroutine(
    private val owner: CounterOwner
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CounterOwner.refresh(owner)
    }
}
