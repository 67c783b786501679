/*
 * Caches waterfalls per placement id as Gson JSON strings in a preference store. save turns a
 * waterfall into a WaterfallDto without excluded adapters and writes it with the placement id as
 * key. An in-memory id list makes repeat saves of an id be skipped until clear runs. load reads
 * the current store snapshot and rebuilds a Waterfall, returning null when the key is missing or
 * parsing fails.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class WaterfallCache(
    private val store: PreferenceStore,
    private val config: WaterfallConfig
) : CacheCleaner {

    private val gson = Gson()
    /**
     * Holds only ids saved by this instance, so a new instance starts empty even if the store
     * already has entries.
     */
    private val savedPlacementIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    override suspend fun save(placementId: String, waterfall: Waterfall) {
        if (savedPlacementIds.contains(placementId)) {
            XMediatorLogger.info(Category.waterfallCache) { "PlacementId: $placementId already saved" }
            return
        }

        // Adapters whose name is in the configured list are not cached
        val adaptersOptions = waterfall.adapters.filter {
            // The exclusion list is fetched from config once for each adapter checked.
            it.name !in config.excludedAdapterNames()
        }
        // The time range is split into two nullable fields; a waterfall without one stores both as
        // null.
        val waterfallDto = WaterfallDto(
            placementId = waterfall.placementId,
            format = waterfall.format,
            variant = waterfall.variant,
            threshold = waterfall.timeRange?.threshold,
            timeout = waterfall.timeRange?.timeout,
            adapters = adaptersOptions,
            sessionId = waterfall.sessionId
        )
        val waterfallString = gson.toJson(waterfallDto)

        XMediatorLogger.info(Category.waterfallCache) { "Serialized waterfall: $waterfallString" }

        saveToStore(key = placementId, waterfallString)
        // saveToStore catches its own exceptions, so the id is recorded even when the write
        // failed.
        savedPlacementIds += placementId

        XMediatorLogger.info(Category.waterfallCache) { "Save placementId: $placementId" }
    }

    private suspend fun saveToStore(key: String, waterfallString: String) {
        try {
            store.edit {
                it[stringPreferencesKey(key)] = waterfallString
            }
        } catch (exception: Exception) {
            XMediatorLogger.error(Category.waterfallCache) { "An error occurred while saving waterfall in cache" }
            XMediatorLogger.debug(Category.waterfallCache) { "exception: $exception" }
        }
    }

    override suspend fun load(placementId: String): Waterfall? {
        // first() takes one snapshot instead of collecting further; a missing key gives null,
        // which load returns without parsing.
        val waterfallString = store.dataFlow.map { it[stringPreferencesKey(placementId)] }.first()

        return waterfallString?.let {
            try {
                val waterfallDto = gson.fromJson(it, WaterfallDto::class.java)
                waterfallDto.toWaterfall()
            } catch (e: Exception) {
                XMediatorLogger.error(Category.waterfallCache) { "An error occurred deserializing cached waterfall for placementId: $placementId" }
                null
            }
        }
    }

    override suspend fun clear() {
        XMediatorLogger.info(Category.waterfallCache) { "Cache to clean" }
        // This clears every preference in the store, not just waterfall keys.
        store.edit { it.clear() }
        savedPlacementIds.clear()
    }

    // region Utils
    private fun WaterfallDto.toWaterfall(): Waterfall {
        // Fields not kept in the DTO get fixed values: options, roundRobinId and distributionId
        // null, traffic reduction off.
        return Waterfall(adapters = adapters,
            format = format,
            options = null,
            placementId = placementId,
            sessionId = sessionId,
            timeRange = run {
                // Both parts are needed, e.g. timeout 10 and threshold 5 give TimeRange(10, 5); if
                // either is null the range is dropped.
                if (timeout != null && threshold != null) {
                    TimeRange(timeout, threshold)
                } else {
                    null
                }
            },
            variant = variant,
            roundRobinId = null,
            trafficReduction = false,
            trafficReductionId = "cb",
            distributionId = null
        )
    }
    //endregion
}
