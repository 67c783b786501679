/*
 * Converts location grouping settings (distance, accuracy and Wi-Fi scan limits) to and from a
 * flat JSON object whose keys match the property names. Deserializing yields a GroupSettings that
 * reads all six keys at construction, each taking its LocationGroupSettings.Defaults value when
 * absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LocationGroupSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationGroupSettingsSerializer : ItemSerializer<LocationGroupSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationGroupSettings? {
        if (json == null) return null

        // json must be a JsonObject, or the cast throws ClassCastException.
        return GroupSettings(json as JsonObject)
    }

    override fun serialize(src: LocationGroupSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        // The six keys written here are exactly the ones GroupSettings reads, so serializing and
        // then deserializing gives back the same values.
        return JsonObject().apply {
            addProperty("maxDistance", src.maxDistance)
            addProperty("maxAccuracy", src.maxAccuracy)
            addProperty("minWifiRssi", src.minWifiRssi)
            addProperty("maxWifi", src.maxWifi)
            addProperty("minTimeTriggerWifiScan", src.minTimeTriggerWifiScan)
            addProperty("maxTimeGroupByWifiScan", src.maxTimeGroupByWifiScan)
        }
    }

    class GroupSettings(json: JsonObject) : LocationGroupSettings {
        override val maxDistance: Int = json["maxDistance"]?.asInt ?: LocationGroupSettings.Defaults.maxDistance
        override val maxAccuracy: Int = json["maxAccuracy"]?.asInt ?: LocationGroupSettings.Defaults.maxAccuracy
        /**
         * Read as Int like the others, so a negative RSSI such as -80 passes through unchanged.
         */
        override val minWifiRssi: Int = json["minWifiRssi"]?.asInt ?: LocationGroupSettings.Defaults.minWifiRssi
        override val maxWifi: Int = json["maxWifi"]?.asInt ?: LocationGroupSettings.Defaults.maxWifi
        /**
         * The two scan timings are Long, so values above Int.MAX_VALUE, such as 3000000000, stay
         * whole, while the other four settings are Int.
         */
        override val minTimeTriggerWifiScan: Long = json["minTimeTriggerWifiScan"]?.asLong ?: LocationGroupSettings.Defaults.minTimeTriggerWifiScan
        override val maxTimeGroupByWifiScan: Long = json["maxTimeGroupByWifiScan"]?.asLong ?: LocationGroupSettings.Defaults.maxTimeGroupByWifiScan
    }
}
