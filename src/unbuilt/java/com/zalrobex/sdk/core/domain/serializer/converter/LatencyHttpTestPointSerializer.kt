/*
 * Converts a latency test point, made of a server and a path string, to and from JSON with keys
 * "server" and "path", using BatchFactory.Defaults for whichever key is missing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatchFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LatencyHttpTestPointSerializer : ItemSerializer<BatchFactory> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BatchFactory? {
        if (json == null) return null

        // json must be a JsonObject, or the cast throws ClassCastException.
        return TestPoint2(json as JsonObject)
    }

    override fun serialize(src: BatchFactory?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        // Writes both keys even when a value equals its default.
        return JsonObject().apply {
            addProperty("server", src.server)
            addProperty("path", src.path)
        }
    }

    /**
     * Each field falls back on its own, so {"server":"x"} keeps server x and takes the default
     * path.
     */
    class TestPoint2(json: JsonObject) : BatchFactory {
        override val server: String = json["server"]?.asString ?: BatchFactory.Defaults.server
        override val path: String = json["path"]?.asString ?: BatchFactory.Defaults.path
    }
}
