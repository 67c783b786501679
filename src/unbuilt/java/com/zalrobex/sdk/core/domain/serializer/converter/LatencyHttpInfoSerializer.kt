/*
 * Converts a batch configuration to and from JSON by layering a probe list on top of a ping
 * result. Deserializing hands the whole object to the ping-result serializer, then wraps its
 * result with probes parsed from the same object. Serializing takes the ping-result JSON and adds
 * a "probeList" array. Probes pass through one shared Gson instance that routes every Probe type
 * to PingProbeSerializer, which maps four fields.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatchConfig
import com.zalrobex.weplansdk.Cell
import com.zalrobex.weplansdk.PingResult
import com.zalrobex.weplansdk.VisibilityReporter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LatencyHttpInfoSerializer : ItemSerializer<BatchConfig> {
    companion object {
        /**
         * Supplies the ping-result part in both directions, and its result decides whether the
         * whole conversion yields anything.
         */
        private val speedTestPingResultSerializer: ItemSerializer<PingResult> = SpeedTestPingResultSerializer()

        /**
         * Type hierarchy registration sends implementations of Probe through PingProbeSerializer
         * too, not just the interface itself.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(BatchConfig.Probe::class.java, PingProbeSerializer())
            .create()

        /**
         * Keeps the element type that a plain List class would lose to erasure, so Gson applies
         * the Probe adapter to each element.
         */
        private val listType: Type = object : TypeToken<List<BatchConfig.Probe>>() {}.type
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BatchConfig? {
        if (json == null) return null

        // If the ping-result serializer returns null, so does this method. json must be a
        // JsonObject, or the cast throws ClassCastException.
        return speedTestPingResultSerializer.deserialize(json, typeOfT, context)?.let {
            LatencyHttpInfo(json as JsonObject, it)
        }
    }

    override fun serialize(src: BatchConfig?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        // A null from the ping-result serializer yields null with no probeList added, and a
        // non-object result makes the cast throw.
        return (speedTestPingResultSerializer.serialize(src, typeOfSrc, context) as JsonObject?)
            ?.apply {
                // JsonObject.add replaces an existing key, so this overwrites any "probeList"
                // already in the ping-result JSON.
                add("probeList", gson.toJsonTree(src.probeList, listType))
            }
    }

    /**
     * Probes are parsed once at construction from json, while every other getter forwards to the
     * wrapped ping result.
     */
    class LatencyHttpInfo(json: JsonObject, private val pingResult: PingResult) : BatchConfig {
        /**
         * A missing "probeList" key gives an empty list. A present value that is not an array
         * makes asJsonArray throw IllegalStateException.
         */
        override val probeList: List<BatchConfig.Probe> = json["probeList"]
            ?.asJsonArray
            ?.let {
                gson.fromJson(it, listType) as List<BatchConfig.Probe>?
            }
            .orEmpty()

        override fun getCell(): Cell = pingResult.getCell()

        override fun getNetworkType(): VisibilityReporter.NetworkType = pingResult.getNetworkType()

        override fun getNetworkSource(): VisibilityReporter.NetworkSource = pingResult.getNetworkSource()

        override fun getSampleSize(): Int = pingResult.getSampleSize()

        override fun getCount(): Int = pingResult.getCount()
    }

    class PingProbeSerializer : ItemSerializer<BatchConfig.Probe> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BatchConfig.Probe? {
            if (json == null) return null

            return PingProbe(json as JsonObject)
        }

        override fun serialize(src: BatchConfig.Probe?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            if (src == null) return null

            // Writes the same four keys that PingProbe reads, so a probe survives a round trip
            // unchanged.
            return JsonObject().also {
                it.addProperty("statusCode", src.statusCode)
                it.addProperty("statusMessage", src.statusMessage)
                it.addProperty("timeToFirstByte", src.timeToFirstByte)
                it.addProperty("responseEndTime", src.responseEndTime)
            }
        }

        /**
         * Each field falls back to its Probe.Defaults value when its key is absent, so {} yields
         * an all-default probe.
         */
        class PingProbe(json: JsonObject) : BatchConfig.Probe {
            override val statusCode: Int = json["statusCode"]?.asInt ?: BatchConfig.Probe.Defaults.statusCode
            override val statusMessage: String = json["statusMessage"]?.asString ?: BatchConfig.Probe.Defaults.statusMessage
            override val timeToFirstByte: Long = json["timeToFirstByte"]?.asLong ?: BatchConfig.Probe.Defaults.timeToFirstByte
            override val responseEndTime: Long = json["responseEndTime"]?.asLong ?: BatchConfig.Probe.Defaults.responseEndTime
        }
    }

}
