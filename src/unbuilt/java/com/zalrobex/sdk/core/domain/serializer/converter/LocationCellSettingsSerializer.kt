/*
 * Converts location and cell settings to and from JSON whose keys differ from the property names,
 * such as minAccuracy stored as "locationMinAccuracy" and banTime as "cellBanTime". Deserializing
 * builds a CellSettings that reads each key once and falls back to LocationCellSettings.Defaults
 * when it is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LocationCellSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationCellSettingsSerializer : ItemSerializer<LocationCellSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationCellSettings? {
        if (json == null) return null

        // json must be a JsonObject, or the cast throws ClassCastException.
        return CellSettings(json as JsonObject)
    }

    override fun serialize(src: LocationCellSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        // These key names must match the ones CellSettings reads. Renaming only one side makes
        // that value fall back to its default on the next read.
        return JsonObject().apply {
            addProperty("locationMinAccuracy", src.minAccuracy)
            addProperty("locationMaxElapsedTime", src.maxElapsedTime)
            addProperty("locationGeohashLevel", src.geohashLevel)
            addProperty("cellBanTime", src.banTime)
            addProperty("applyLimitsOnCalls", src.getApplyLimitsOnCalls())
        }
    }

    /**
     * Values are fixed at construction. A present key of the wrong kind, such as "abc" for
     * locationGeohashLevel, makes the accessor throw rather than use the default.
     */
    class CellSettings(json: JsonObject) : LocationCellSettings {
        override val minAccuracy: Int = json["locationMinAccuracy"]?.asInt ?: LocationCellSettings.Defaults.minAccuracy
        override val maxElapsedTime: Int = json["locationMaxElapsedTime"]?.asInt ?: LocationCellSettings.Defaults.maxElapsedTime
        override val geohashLevel: Int = json["locationGeohashLevel"]?.asInt ?: LocationCellSettings.Defaults.geohashLevel
        /**
         * banTime is read as a Long, while the other numeric settings are Int.
         */
        override val banTime: Long = json["cellBanTime"]?.asLong ?: LocationCellSettings.Defaults.banTime
        private val applyLimitsSetting: Boolean = json["applyLimitsOnCalls"]?.asBoolean ?: LocationCellSettings.Defaults.getApplyLimitsOnCalls()
        override fun getApplyLimitsOnCalls(): Boolean {
            // Limits always apply on calls; the stored setting is not used
            return true
        }
    }
}
