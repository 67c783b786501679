/*
 * Extension helpers that branch on an Either. Success values flow through map, flatMap and
 * alsoOnSuccess, while errors skip those steps and are re-wrapped unchanged. mapOnError and
 * doOnError act only on the error side.
 */
package com.drabenex.xmediator.core.domain.core

fun <L, R> Either<L, R>.isSuccess(): Boolean = this is Either.Success

val <L, R> Either<L, R>.value: R?
    get() = when (this) {
        is Either.Error -> null
        is Either.Success -> value
    }

/**
 * An Error is rebuilt with the same error value so its success type can change to B.
 */
inline fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> = when (this) {
    is Either.Error -> error.error()
    is Either.Success -> f(value).success()
}

/**
 * Lets f turn an error into a success or into an error of another type T.
 */
inline fun <L, R, T> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> = when (this) {
    is Either.Error -> f(error)
    is Either.Success -> value.success()
}

inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> = when (this) {
    is Either.Error -> error.error()
    is Either.Success -> {
        f(value)
    }
}

// Runs f on the success value; its error replaces the result, otherwise the original value is kept.
inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Error -> {
        error.error()
    }
    is Either.Success -> {
        when (val result = f(value)) {
            is Either.Error -> result.error.error()
            is Either.Success -> value.success()
        }
    }
}

// Runs f on error; its error replaces the original one, otherwise the original error is kept.
inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Error -> {
        when (val result = f()) {
            is Either.Error -> result.error.error()
            is Either.Success -> error.error()
        }
    }
    is Either.Success -> {
        value.success()
    }
}

/**
 * Collapses both cases into B. An Error reaches f as null, so f cannot tell it from a Success that
 * holds null.
 */
inline fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B = when (this) {
    is Either.Error -> {
        f(null)
    }
    is Either.Success -> {
        f(value)
    }
}

/**
 * The Nothing in the unused slot lets these results fit any Either through covariance.
 */
fun <T> T.success() = Either.Success<Nothing, T>(this)
fun <E> E.error() = Either.Error<E, Nothing>(this)
fun <L, R> Either<L, R>.isError(): Boolean = this is Either.Error

/**
 * Exactly one side is set, unless the held value is itself null.
 */
val <L, R> Either<L, R>.toPair: Pair<L?, R?>
    get() = when (this) {
        is Either.Error -> Pair(error, null)
        is Either.Success -> Pair(null, value)
    }
