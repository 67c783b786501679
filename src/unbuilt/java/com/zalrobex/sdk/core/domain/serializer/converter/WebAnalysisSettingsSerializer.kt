/*
 * Converts WebAnalysisSettings to and from a flat Gson JsonObject holding two Long fields. Reading
 * wraps the object in JsonWebAnalysisSettings, which fills any absent field from
 * WebAnalysisSettings.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class WebAnalysisSettingsSerializer: ItemSerializer<WebAnalysisSettings> {

    override fun serialize(
        src: WebAnalysisSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null src yields an empty object rather than JsonNull, so a later read finds both
        // fields absent and falls back to the defaults.
        return JsonObject().apply {
            src?.let {
                addProperty("loadWaitMillis", it.loadWaitMillis)
                addProperty("maxWaitMillis", it.maxWaitMillis)
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WebAnalysisSettings? {
        return json?.let {
            // Any element that is not a JsonObject fails this cast with ClassCastException.
            JsonWebAnalysisSettings(it as JsonObject)
        }
    }

    /**
     * Values are read once, at construction; for example {"maxWaitMillis": 5000} gives
     * maxWaitMillis 5000 and the default loadWaitMillis.
     */
    class JsonWebAnalysisSettings(json: JsonObject): WebAnalysisSettings {
        override val loadWaitMillis: Long = json["loadWaitMillis"]?.asLong ?: WebAnalysisSettings.Default.loadWaitMillis
        override val maxWaitMillis: Long = json["maxWaitMillis"]?.asLong ?: WebAnalysisSettings.Default.maxWaitMillis
    }
}
