/*
 * Waits on a Google Play services Task through TasksHelper with a timeout, and declares the
 * request and removal tasks that implementers must supply.
 */
package io.vallelin.locs.state.base

import com.google.android.gms.tasks.Task

internal interface TaskContract<TASK_RESULT> {

    fun awaitTask(
        task: Task<TASK_RESULT>,
        timeoutMillis: Long,
        onSuccess: () -> Unit = {},
        onError: (t: Throwable) -> Unit = {}
    ) {
        // Both callbacks default to no-ops, so callers can pass only the ones they need.
        TasksHelper.awaitTask(
            task,
            timeoutMillis,
            onSuccess,
            onError)
    }

    fun provideRequestTask(): Task<TASK_RESULT>

    fun provideRemovalTask(): Task<TASK_RESULT>

}
