/*
 * Destroys the ad held by the given cache entry when run.
 */
package com.weldedor.android.xmediator.core.internal

internal class DestroyLambda(private val target: CacheEntry) {
    fun run() {
        target.ad.destroy()
    }
}
