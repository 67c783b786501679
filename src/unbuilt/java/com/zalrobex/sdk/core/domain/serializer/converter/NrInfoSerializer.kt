/*
 * Converts NrInfo values to and from Gson JSON objects with three Boolean keys. serialize writes
 * the keys as string literals. deserialize wraps the object in JsonNrInfo, which reads the same
 * keys through JsonNames. A key rename must therefore be made in both places to keep round trips
 * working, and any missing key falls back to NrInfo.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class NrInfoSerializer : ItemSerializer<NrInfo> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NrInfo? {
        // Only a Kotlin null returns null. Any element that is not a JsonObject, JsonNull
        // included, fails the cast with ClassCastException.
        val jsonObject = json as JsonObject? ?: return null
        return JsonNrInfo(jsonObject)
    }

    override fun serialize(src: NrInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val src = src ?: return null
        return with(src) {
            JsonObject().apply {
                addProperty("nrAvailable", nrAvailable)
                addProperty("enDcAvailable", enDcAvailable)
                addProperty("dcNrRestricted", dcNrRestricted)
            }
        }
    }

    /**
     * Reads all three values once, at construction.
     */
    class JsonNrInfo(json: JsonObject) : NrInfo {

        override val nrAvailable: Boolean = json.get(JsonNames.NrAvailable)
            ?.asBoolean ?: NrInfo.Default.nrAvailable

        override val enDcAvailable: Boolean = json.get(JsonNames.EnDcAvailable)
            ?.asBoolean ?: NrInfo.Default.enDcAvailable

        override val dcNrRestricted: Boolean = json.get(JsonNames.DcNrRestricted)
            ?.asBoolean ?: NrInfo.Default.dcNrRestricted
    }

    companion object {
        private object JsonNames {
            const val NrAvailable = "nrAvailable"
            const val EnDcAvailable = "enDcAvailable"
            const val DcNrRestricted = "dcNrRestricted"
        }
    }

}
