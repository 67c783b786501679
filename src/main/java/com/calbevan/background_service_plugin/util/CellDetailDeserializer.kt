/*
 * Turns a JSON object into the concrete CellDetail subclass named by its "type" field, then lets
 * Gson's context build that subclass from the same JSON. Once registered with Gson for CellDetail,
 * it is how that abstract type can be read back.
 */
package com.calbevan.background_service_plugin.util

import com.calbevan.celldata.model.CdmaCellDetail
import com.calbevan.celldata.model.CellDetail
import com.calbevan.celldata.model.GsmCellDetail
import com.calbevan.celldata.model.LteCellDetail
import com.calbevan.celldata.model.NrCellDetail
import com.calbevan.celldata.model.WcdmaCellDetail
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class CellDetailDeserializer : JsonDeserializer<CellDetail> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CellDetail {
        val jsonObject = json.asJsonObject
        // A missing "type" key fails here with a JsonParseException instead of surfacing later as
        // a null.
        val typeString = jsonObject.get("type")?.asString
            ?: throw JsonParseException("Missing 'type' field in CellDetail JSON")


        // Matching ignores case, so "LTE" and "lte" both yield an LteCellDetail.
        return when (typeString.lowercase()) {
            "cdma" -> context.deserialize(json, CdmaCellDetail::class.java)
            "gsm" -> context.deserialize(json, GsmCellDetail::class.java)
            "lte" -> context.deserialize(json, LteCellDetail::class.java)
            "nr" -> context.deserialize(json, NrCellDetail::class.java)
            "wcdma" -> context.deserialize(json, WcdmaCellDetail::class.java)
            else -> throw JsonParseException("Unknown cell detail type: $typeString")
        }
    }
}
