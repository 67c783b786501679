/*
 * Keeps the ad cache configurations as observable state and refreshes them whenever the cache
 * changes. loadData fetches the list once in the given scope, publishes it, then registers this
 * object as a cache observer. After that, each add, expiry or removal launches a full re-fetch
 * that replaces the list. Pop, edit and show requests go straight to the data provider without
 * touching the state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation

import android.app.Activity
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProvider
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.internal.AdCache
import com.weldedor.android.xmediator.core.internal.AdPlacement
import com.weldedor.android.xmediator.core.internal.CacheHitEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class AdRepositoryInspectorViewModel(
    private val dataProvider: AdRepositoryInspectorDataProvider,
    private val coroutineScope: CoroutineScope
) : AdCache.AdCacheObserver {

    /**
     * Starts empty, so collectors get an empty list before the first fetch; as a StateFlow,
     * assigning a list equal to the current one does not notify collectors again.
     */
    private val _configurations = MutableStateFlow<List<ConfigInfo>>(emptyList())
    val configurations: StateFlow<List<ConfigInfo>> = _configurations


    fun loadData() {
        coroutineScope.launch {
            val data = dataProvider.getConfigurations()
            _configurations.value = data
            dataProvider.subscribeToCacheServices(this@AdRepositoryInspectorViewModel)
        }
    }

    /**
     * The event payload is unused; all three callbacks re-read every configuration instead of
     * patching a single entry.
     */
    override fun onAdded(added: CacheHitEvent.CacheItemInfo) {
        coroutineScope.launch {
            _configurations.value = dataProvider.getConfigurations()
        }
    }

    override fun onExpired(expired: CacheHitEvent.CacheItemInfo) {
        coroutineScope.launch {
            _configurations.value = dataProvider.getConfigurations()
        }
    }

    override fun onRemoved(removed: CacheHitEvent.CacheItemInfo) {
        coroutineScope.launch {
            _configurations.value = dataProvider.getConfigurations()
        }
    }

    fun popCache(type: AdPlacement) {
        dataProvider.popCache(type)
    }

    fun popEditAd(
        type: AdPlacement,
        newEcpm: Float,
        newPriority: Int
    ) {
        dataProvider.popEditAd(type, newEcpm, newPriority)
    }

    fun onCleared() {
        // No-op
    }

    fun showAd(activity: Activity, type: AdPlacement) {
        dataProvider.showAd(activity, type)
    }
}
