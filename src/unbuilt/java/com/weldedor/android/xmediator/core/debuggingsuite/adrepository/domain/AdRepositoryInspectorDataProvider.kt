/*
 * Contract the ad repository inspector uses to read configuration and cache snapshots, consume or
 * edit the head of a format's cache, observe cache changes and show an ad.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.weldedor.android.xmediator.core.internal.AdCache
import com.weldedor.android.xmediator.core.internal.AdFormat3

internal interface AdRepositoryInspectorDataProvider {
    val configurations: List<ConfigInfo>
    fun popCache(type: AdFormat3)

    fun popEditAd(type: AdFormat3, newEcpm: Float, newPriority: Int)
    suspend fun subscribeToCacheServices(delegate: AdCache.AdCacheObserver)
    fun isFillOnClose(type: AdFormat3, placementId: String): Boolean
    fun showAd(activity: Activity, type: AdFormat3)
}
