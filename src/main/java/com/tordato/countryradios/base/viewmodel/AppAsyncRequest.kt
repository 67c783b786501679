package com.tordato.countryradios.base.viewmodel

/**
 * Represents the state of an asynchronous request.
 *
 * @param T The type of data returned on success
 */
sealed class AppAsyncRequest<out T> {

    /** Represents an ongoing asynchronous operation. */
    object Loading : AppAsyncRequest<Nothing>()

    /** Represents a successful result with returned data. */
    data class Success<T : Any>(val data: T) : AppAsyncRequest<T>()

    /** Represents a failed result with the associated throwable. */
    data class Failed(val throwable: Throwable) : AppAsyncRequest<Nothing>()
}
