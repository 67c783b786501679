/*
 * Converts a BaseThroughputModel to and from a JsonObject with a single boolean key,
 * saveBytesHistogram. The nested BaseThroughput reads it back.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BaseThroughputModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class BaseThroughputSerializer : ItemSerializer<BaseThroughputModel> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseThroughputModel? {
        json ?: return null

        return BaseThroughput(json as JsonObject)
    }

    override fun serialize(src: BaseThroughputModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            // The flag is always written, true or false.
            addProperty(Field.histogram, src.saveBytesHistogram)
        }
    }

    private object Field {
        const val histogram = "saveBytesHistogram"
    }

    class BaseThroughput(json: JsonObject) : BaseThroughputModel {
        /**
         * Unlike the other converters, there is no fallback here: if the key is absent, get
         * returns null and reading asBoolean throws, so the stored object must contain it.
         */
        override val saveBytesHistogram: Boolean = json.get(Field.histogram).asBoolean
    }
}
