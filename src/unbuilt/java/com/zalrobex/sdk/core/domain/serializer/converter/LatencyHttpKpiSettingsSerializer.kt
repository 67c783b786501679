/*
 * Converts latency test settings to and from JSON that holds only a "testPointList" array of
 * BatchFactory entries. A Gson from GsonFactory, configured for BatchFactory, does the element
 * work in both directions. It is built lazily, on first use, rather than when the companion loads.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatchFactory
import com.zalrobex.weplansdk.EventSink
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LatencyHttpKpiSettingsSerializer : ItemSerializer<EventSink> {
    companion object Gsons {
        private val gsonLazy = lazy {
            GsonFactory.create(
                listOf(
                    BatchFactory::class.java
                )
            )
        }
        private val gson: Gson
            get() = gsonLazy.value

        /**
         * Generic list token, so Gson sees BatchFactory as the element type when reading and
         * writing the array.
         */
        private val listType: Type = object : TypeToken<List<BatchFactory>>() {}.type
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EventSink? {
        if (json == null) return null

        // Parsing happens in the KpiSettings constructor. json must be a JsonObject, or the cast
        // throws.
        return KpiSettings(json as JsonObject)
    }

    override fun serialize(src: EventSink?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        return JsonObject().apply {
            // The output holds only testPointList, and nothing else on src is written.
            add("testPointList", gson.toJsonTree(src.getTestPoints(), listType))
        }
    }

    class KpiSettings(json: JsonObject) : EventSink {
        /**
         * Defaults apply only when the key is missing, so an explicit empty array stays an empty
         * list.
         */
        private val testPointList: List<BatchFactory> =
            json["testPointList"]?.asJsonArray
                ?.let { gson.fromJson(it, listType) as List<BatchFactory>? }
                ?: EventSink.Defaults.getTestPoints()

        override fun getTestPoints(): List<BatchFactory> = testPointList
    }
}
