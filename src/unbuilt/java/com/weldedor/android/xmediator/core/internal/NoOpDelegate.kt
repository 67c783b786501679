/*
 * A DataStore2 that reports itself unsupported, and whose suspend operations return without doing
 * anything.
 */
package com.weldedor.android.xmediator.core.internal

internal class NoOpDelegate : DataStore2 {
    override val isSupported: Boolean
        get() = false

    override suspend fun runSuspend() {}
    override suspend fun runLambda() {}
}
