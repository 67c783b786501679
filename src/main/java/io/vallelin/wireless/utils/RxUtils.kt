/*
 * Emits to an RxJava ObservableEmitter without letting a disposed subscriber or a thrown exception
 * escape. Calls are skipped once the emitter is disposed, and any throwable is only logged.
 */
package io.vallelin.wireless.utils

import android.util.Log
import io.reactivex.ObservableEmitter

internal const val RX_UTILS: String = "RxUtils"

fun <T : Any> ObservableEmitter<T>.tryOnNext(obj: T) {
    try {
        if (!this.isDisposed) {
            this.onNext(obj)
        }
    } catch (t: Throwable) {
        Log.e(RX_UTILS, "tryOnNext: $t")
    }
}

fun <T> ObservableEmitter<T>.tryCatchOnError(throwable: Throwable) {
    try {
        if (!this.isDisposed) {
            this.tryOnError(throwable)
        }
    } catch (t: Throwable) {
        Log.e(RX_UTILS, "tryCatchOnError: $t")
    }
}
