/*
 * Copies the in-memory floor prices into a DataStore MutablePreferences, one float key per ad type
 * built from the type's value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.concurrent.ConcurrentHashMap

internal class SaveFloorPricesCoroutine(
    private val store: SessionStore,
    private val floorPrices: ConcurrentHashMap<AdType, Float>
) {
    suspend fun saveTo(preferences: MutablePreferences) {
        // Ad types with no price in the map are skipped and their keys keep any existing value; a
        // map with one entry writes exactly one key.
        AdType.entries.map { adType ->
            adType to floatPreferencesKey("x3m_fcpm_${adType.value}")
        }.forEach { (adType, key) ->
            floorPrices[adType]?.let { fcpm ->
                preferences[key] = fcpm
            }
        }
    }
}
