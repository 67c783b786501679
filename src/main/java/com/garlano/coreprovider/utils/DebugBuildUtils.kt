package com.garlano.coreprovider.utils

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Verifies if the app is in debug mode
 * @return true if the application is flagged as debuggable
 */
fun Context.isDebuggable(): Boolean {
    // Infix and binds tighter than !=, so flags are masked first.
    return 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
}

/**
 * The same check under the name the callers use.
 */
object DebugBuildUtils {
    fun isDebuggable(context: Context): Boolean = context.isDebuggable()
}
