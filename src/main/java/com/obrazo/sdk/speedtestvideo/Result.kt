/*
 * Holds either a success value or a failure error; onFailure and onSuccess run their callback only
 * for the matching case and return the same instance, so calls can be chained.
 */
package com.obrazo.sdk.speedtestvideo

internal sealed class Result<out E, out T> {
    data class Success<out F, out S>(
        val value: S
    ) : Result<F, S>()

    data class Failure<out F, out S>(
        val error: F
    ) : Result<F, S>()

    fun onFailure(f: (E) -> Unit) = when (this) {
        is Failure -> {
            f(error)
            this
        }
        is Success -> {
            this
        }
    }

    fun onSuccess(f: (T) -> Unit) = when (this) {
        is Failure -> {
            this
        }
        is Success -> {
            f(value)
            this
        }
    }

    companion object
}
