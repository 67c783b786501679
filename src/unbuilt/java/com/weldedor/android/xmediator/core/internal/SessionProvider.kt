/*
 * Contract for supplying ContextData2: a suspending refresh, a synchronous read, and an update
 * call.
 */
package com.weldedor.android.xmediator.core.internal

internal interface SessionProvider {
    suspend fun refreshSession(): ContextData2

    fun get(): ContextData2

    fun updateSession(
        adType: ContextData2,
        adapterParams: UserContextCallback,
    ): Any?
}
