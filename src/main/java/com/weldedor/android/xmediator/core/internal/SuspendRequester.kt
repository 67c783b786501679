/*
 * Declares a suspending fetch by string key and count returning a nullable value.
 */
package com.weldedor.android.xmediator.core.internal

interface SuspendRequester {
    suspend fun fetch(key: String, count: Int): Any?
}
