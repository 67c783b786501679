/*
 * Converts a CallDimensionModel to and from a JsonObject with a date, a numeric call status and a
 * nested cell object. The cell is not handled field by field; it is delegated to a Gson instance
 * from GsonFactory that is keyed on Cell. serialize and CallDimension both reach that one instance
 * through the companion's lazy holder. Missing keys fall back to CallDimensionModel.Default
 * values.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.CellSdk
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallDimensionModel
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class CallDimensionSerializer : ItemSerializer<CallDimensionModel> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CallDimensionModel? {
        json ?: return null

        return CallDimension(json as JsonObject)
    }

    override fun serialize(src: CallDimensionModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            addProperty(Field.date, src.date.millis)
            addProperty(Field.callStatus, src.callStatus.value)
            // The cell is serialized as the concrete Cell type, so the nested tree is produced by
            // the factory-built Gson rather than by this class.
            add(Field.cell, gson.toJsonTree(src.cell, Cell::class.java))
        }
    }

    private object Field {
        const val date = "date"
        const val callStatus = "call_status"
        const val cell = "cell"
    }

    internal class CallDimension(json: JsonObject) : CallDimensionModel {
        override val date: WeplanDate = json.get(Field.date)?.run { WeplanDate(asLong) } ?: CallDimensionModel.Default.date
        override val callStatus: CallStatus = json.get(Field.callStatus)?.run { CallStatus.fromValue(asInt) } ?: CallDimensionModel.Default.callStatus
        /**
         * The cell is parsed as Cell and then cast to CellSdk. If the key is missing, the default
         * cell is used.
         */
        override val cell: CellSdk = json.get(Field.cell)?.asJsonObject?.run {
            gson.fromJson(this, Cell::class.java) as CellSdk
        } ?: CallDimensionModel.Default.cell
    }

    companion object {

        /**
         * The Gson instance is built on first access, not when the class loads, and the single
         * instance is then reused by both directions.
         */
        private val gsonLazy: Lazy<Gson> = lazy { GsonFactory.create(listOf(Cell::class.java)) }

        private val gson: Gson
            get() = gsonLazy.value
    }

}
