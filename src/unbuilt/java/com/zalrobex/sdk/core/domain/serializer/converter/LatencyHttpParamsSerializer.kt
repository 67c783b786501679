/*
 * Maps latency HTTP parameters (packet size, count and interval) to and from a flat JSON object
 * with the same key names, filling any missing key from EventBatcher.Defaults on the way in.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.EventBatcher
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LatencyHttpParamsSerializer : ItemSerializer<EventBatcher> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EventBatcher? {
        if (json == null) return null

        // Values are read once at construction, and json must be a JsonObject or the cast throws.
        return HttpParams(json as JsonObject)
    }

    override fun serialize(src: EventBatcher?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        return JsonObject().apply {
            addProperty("packetSizeBytes", src.packetSizeBytes)
            addProperty("count", src.count)
            addProperty("intervalSeconds", src.intervalSeconds)
        }
    }

    /**
     * An absent key takes its default. A present key with a non-numeric value such as "abc" makes
     * the accessor throw instead.
     */
    class HttpParams(json: JsonObject) : EventBatcher {
        override val packetSizeBytes: Int = json["packetSizeBytes"]?.asInt ?: EventBatcher.Defaults.packetSizeBytes
        override val count: Int = json["count"]?.asInt ?: EventBatcher.Defaults.count
        /**
         * Stored as Double, so a fractional value like 0.5 round-trips, and an integer like 2
         * reads as 2.0.
         */
        override val intervalSeconds: Double = json["intervalSeconds"]?.asDouble ?: EventBatcher.Defaults.intervalSeconds
    }

}
