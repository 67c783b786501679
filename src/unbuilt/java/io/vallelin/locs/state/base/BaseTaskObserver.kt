package io.vallelin.locs.state.base

import io.reactivex.ObservableEmitter

/**
 * Base class that is responsible for observing
 * updates (objects) of [RESULT]
 * */

internal abstract class BaseTaskObserver<TASK_RESULT, RESULT>(
    private val timeoutMillis: Long
): BaseObservable<RESULT>(), TaskContract<TASK_RESULT> {



    /**
     * Task success emits nothing; only onError reaches the emitter.
     */
    override fun onObservableCreate(emitter: ObservableEmitter<RESULT>) {
        awaitTask(
            task = provideRequestTask(),
            timeoutMillis = timeoutMillis,
            onSuccess = { /* do nothing */ },
            onError = { emitter.tryOnError(it) })
    }

}
