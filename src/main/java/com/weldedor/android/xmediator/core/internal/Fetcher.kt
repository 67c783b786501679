/*
 * Declares a single suspending fetch whose result is any value or null.
 */
package com.weldedor.android.xmediator.core.internal

interface Fetcher {
    suspend fun fetch(): Any?
}
