/*
 * Converts a library Result into an RxJava Observable or Single: Data becomes a single emitted
 * value, Error becomes an Error carrying the error's text, and any other subtype throws at once.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Result

import io.reactivex.Observable
import io.reactivex.Single

fun <T> Result<T>.toRxObservable() : Observable<T> {
    return if (this is Result.Data) {
        Observable.just(value)
    } else if (this is Result.Error) {
        Observable.error(Error(error.toString()))
    } else {
        throw NoWhenBranchMatchedException()
    }
}

fun <T> Result<T>.toRxSingle() : Single<T> {
    return if (this is Result.Data) {
        Single.just(value)
    } else if (this is Result.Error) {
        Single.error(Error(error.toString()))
    } else {
        throw NoWhenBranchMatchedException()
    }
}
