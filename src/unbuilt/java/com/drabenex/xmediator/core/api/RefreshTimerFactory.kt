/*
 * Creates a TriggerTimer from a coroutine context, a task name, a uuid and a view visibility
 * StateFlow.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.TriggerTimer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<*>
    ): TriggerTimer
}
