package com.norvinia.library.models

/**
 * Outcome of a library call: the value, or the error that stopped it.
 */
sealed class Result<out T> {
    data class Data<out T>(val value: T) : Result<T>()
    data class Error(val error: Throwable) : Result<Nothing>()
}
