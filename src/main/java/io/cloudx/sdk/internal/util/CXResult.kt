/*
 * Carries an SDK step's outcome as either a value or a CloudXError, with helpers to read either
 * side and to build results.
 */
package io.cloudx.sdk.internal.util

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/** The outcome of an SDK step: a value, or the [CloudXError] it failed with. */
sealed class CXResult<out T> {
    data class Success<out T>(val value: T) : CXResult<T>()
    /**
     * Typed as CXResult<Nothing>, so through the out variance a Failure fits any CXResult<T>.
     */
    data class Failure(val error: CloudXError) : CXResult<Nothing>()

    val isSuccess: Boolean get() = this is Success

    fun getOrNull(): T? = (this as? Success)?.value

    fun successOrNull(): T? = getOrNull()

    fun failureOrNull(): CloudXError? = (this as? Failure)?.error
}

fun <T> T.toSuccess(): CXResult<T> = CXResult.Success(this)

fun CloudXError.toFailure(): CXResult<Nothing> = CXResult.Failure(this)

/**
 * Builds the CloudXError from the code, message and cause, and wraps it as a failure in one step.
 */
fun CloudXErrorCode.toFailure(message: String? = null, cause: Throwable? = null): CXResult<Nothing> =
    CXResult.Failure(toCloudXError(message, cause))
