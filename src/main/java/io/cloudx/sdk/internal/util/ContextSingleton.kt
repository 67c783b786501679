package io.cloudx.sdk.internal.util

import android.content.Context

/** One instance per process, made from the application context on the first [get]. */
internal class ContextSingleton<T>(private val factory: (Context) -> T) {
    @Volatile
    private var instance: T? = null

    operator fun get(context: Context): T =
        instance ?: synchronized(this) {
            instance ?: factory(context.applicationContext).also { instance = it }
        }
}
