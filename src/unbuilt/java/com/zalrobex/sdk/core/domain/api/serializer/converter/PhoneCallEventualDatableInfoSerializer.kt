/*
 * Converts phone-call KPI objects to and from Gson JSON by adding three call fields (VoLTE, VoWiFi
 * and neighbouring cells) on top of what a shared EventualDatableKpiSerializer writes or reads.
 * Serializing writes the base KPI object first, then adds whichever call fields the constructor
 * flags allow. Deserializing lets the base serializer build the KPI and wraps it in
 * DeserializedEventualDatableInfo, which reads the three fields straight from the same JSON. Both
 * directions use one lazily built Gson, registered for NeighbourCell, for the cell list.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.EventualDatableKpi
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PhoneCallEventualDatableInfo
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/**
 * Each flag defaults to true, so an instance built with no arguments writes all three call fields.
 */
class PhoneCallEventualDatableInfoSerializer(
    private val includeVolte: Boolean = true,
    private val includeVoWifi: Boolean = true,
    private val includeNeighbours: Boolean = true,
) : ItemSerializer<PhoneCallEventualDatableInfo> {

    companion object EventualGsonHolder {
        private val defaultKpiSerializer = EventualDatableKpiSerializer()

        /**
         * The Gson is built the first time gson is read, so creating serializers does not build
         * it.
         */
        private val gsonLazy = lazy {
            GsonFactory.create(listOf(NeighbourCell::class.java))
        }

        private val gson: Gson
            get() = gsonLazy.value
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PhoneCallEventualDatableInfo? {
        if (json == null) {
            return null
        }

        // A null result from the base serializer gives null here rather than a wrapper. The cast
        // requires json to be a JsonObject and throws otherwise.
        return defaultKpiSerializer.deserialize(json, typeOfT, context)?.let {
            DeserializedEventualDatableInfo(json as JsonObject, it)
        }
    }

    override fun serialize(src: PhoneCallEventualDatableInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {

        if (src == null) {
            return null
        }

        val jsonObject = defaultKpiSerializer
            .serialize(src, typeOfSrc, context) as JsonObject

        if (includeVolte) jsonObject.addProperty("volte", src.volteAvailable)
        if (includeVoWifi) jsonObject.addProperty("voWifi", src.voWifiAvailable)
        if (includeNeighbours) {
            // With includeNeighbours set, this is written even when the list is empty, producing
            // an empty array.
            jsonObject.add("neighbouringCells", EventualGsonHolder.gson.toJsonTree(src.neighbouringCells, NeighbourCell.getListTypeToken().type))
        }

        return jsonObject
    }

    /**
     * EventualDatableKpi members are delegated to the deserialized base object; only the three
     * call fields come from the JSON. Each falls back to false, false or an empty list when its
     * key is absent, so JSON written with a flag off reads back as that default.
     */
    class DeserializedEventualDatableInfo(
        json: JsonObject,
        private val eventualDatableInfo: EventualDatableKpi,
    ): PhoneCallEventualDatableInfo, EventualDatableKpi by eventualDatableInfo {

        override val volteAvailable: Boolean = json.get("volte")?.asBoolean ?: false
        override val voWifiAvailable: Boolean = json.get("voWifi")?.asBoolean ?: false
        override val neighbouringCells: List<NeighbourCell> = json.get("neighbouringCells")?.asJsonArray
                ?.let { jsonArray ->
                    EventualGsonHolder.gson.fromJson<List<NeighbourCell>>(
                        jsonArray,
                        NeighbourCell.getListTypeToken().type
                    )
                }
                ?: emptyList()
    }
}
