package io.vallelin.utils.exceptions

import android.database.sqlite.SQLiteException
import android.util.Log

object ExceptionHelper {


    /**
     * Swallows only IllegalStateException and SQLiteException, logging a warning under "xlog".
     * Every other throwable, including Errors, is rethrown unchanged.
     */
    fun tryCatchISEAndSQLE(action: () -> Unit) {
        try {
            action.invoke()
        } catch (e: Throwable) {
            when (e) {
                is IllegalStateException, is SQLiteException -> {
                    Log.w("xlog", e)
                }
                else -> { throw e }
            }
        }
    }
    
    
    /**
     * Method to extract exception stack trace from a given [exception].
     *
     * @param exception stack trace will be returned from exception.
     * @return stack trace [String] from given [exception].
     */
    fun getStackTrace(exception: Throwable): String {
        return Log.getStackTraceString(exception).toString()
    }
}
