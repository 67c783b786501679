/*
 * Adapts a Kotlin lambda to LiveData's Observer: onChanged simply invokes it, and FunctionAdapter
 * exposes that lambda as the value that equality and hashing are based on.
 */
package com.tordato.countryradios.screens.home.nearme

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a Kotlin function; equality follows the wrapped function.
private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function as Function<*>

    override fun equals(other: Any?): Boolean {
        // Only other FunctionAdapter observers can match, so a plain Observer is never equal even
        // if it calls the same lambda.
        return (other is Observer<*>) && (other is FunctionAdapter) && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
