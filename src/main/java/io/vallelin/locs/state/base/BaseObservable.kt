package io.vallelin.locs.state.base

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action

internal abstract class BaseObservable<RESULT> {

    /**
     * Volatile because it is set on the subscribing thread and read from others; each new
     * subscription overwrites it.
     */
    @Volatile
    var emitter: ObservableEmitter<RESULT>? = null

    /**
     * Description: Observes updates by creating an [Observable]. Sets
     * [emitter] for this current [BaseObservable], then calls
     * [onObservableCreate] and handles disposing by
     * calling [provideDisposableAction].
     * **/
    fun observeUpdates(): Observable<RESULT> = Observable.create<RESULT> { emitter ->
        this@BaseObservable.emitter = emitter

        onObservableCreate(emitter)

        // Disposing the subscription runs the subclass cleanup action.
        emitter.setDisposable(
            Disposables.fromAction(provideDisposableAction(emitter)))
    }

    abstract fun onObservableCreate(emitter: ObservableEmitter<RESULT>)

    abstract fun provideDisposableAction(emitter: ObservableEmitter<RESULT>): Action

}
