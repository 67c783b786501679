package io.vallelin.xlog.utils

import android.database.sqlite.SQLiteException
import android.util.Log

/**
 * Try / catch function that logs [IllegalStateException] and
 * [SQLiteException] instances instead of rethrowing them.
 *
 * [IllegalStateException]s can be thrown if [RxJavaPlugins.lockdown] is `true`.
 * [SQLiteException]s can be thrown if there's an issue communicating with underlying database.
 *
 * @param rethrowAll determines whether to re-throw all [Throwable]s, or handle [IllegalStateException] and
 * [SQLiteException] types within the [catch] block.
 * @param tryAction Retrieved in the try block and executed
 *
 */
@SuppressWarnings("SwallowedException")
inline fun tryCatchISEAndSQLE(
    rethrowAll: Boolean = false,
    tryAction: () -> Unit
) {

    // Because the function is inline, tryAction may also return from the caller's function. The
    // catch below only concerns thrown exceptions.
    try {

        tryAction.invoke()

    } catch (e: Throwable) {

        /*
            Do not swallow ALL errors and log silently. Some errors should be handled elsewhere
            and fail loudly.
         */
        when (e) {

            is IllegalStateException, is SQLiteException -> {
                // Only these two types are ever swallowed, and only when rethrowAll is false. They
                // are logged at warn level under the "xlog" tag.
                if (!rethrowAll) {
                    Log.w("xlog", e)
                } else {
                    throw e
                }
            }

            else -> throw e
        }


    }

}
