/*
 * Converts YoutubeSettings to and from Gson JSON trees, with its kpiSettings under the
 * "kpiSettings" key and its params under the "params" key. Both directions use one shared Gson
 * built by GsonFactory for the two nested classes, not the context Gson passes in. Deserializing
 * wraps the JsonObject in YoutubeSettingsImpl, which parses both properties once, when it is
 * built.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeKpiSettings
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class YoutubeSettingsSerializer : ItemSerializer<YoutubeSettings> {

    companion object {
        /**
         * Lazy, so the Gson is built on first use and then shared by serialize and by every
         * YoutubeSettingsImpl.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    YoutubeKpiSettings::class.java,
                    YoutubeParams::class.java
                )
            )
        }
    }

    override fun serialize(src: YoutubeSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // A null source gives a null tree rather than an empty object.
        src ?: return null
        val result = JsonObject()
        result.add("kpiSettings", gson.toJsonTree(src.kpiSettings, YoutubeKpiSettings::class.java))
        result.add("params", gson.toJsonTree(src.params, YoutubeParams::class.java))

        return result
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): YoutubeSettings? {
        return json?.run {
            // The element must be a JsonObject, because any other element makes this cast throw.
            YoutubeSettingsImpl(json as JsonObject)
        }
    }


    class YoutubeSettingsImpl(json: JsonObject): YoutubeSettings {

        /**
         * Falls back to YoutubeKpiSettings.DEFAULT when the key is missing or Gson returns null,
         * so this property is never null.
         */
        override val kpiSettings: YoutubeKpiSettings = run {
            val element = json["kpiSettings"]
            val obj = element?.asJsonObject
            if (element != null && obj != null) {
                gson.fromJson(obj, YoutubeKpiSettings::class.java)
            } else {
                null
            }
        } ?: YoutubeKpiSettings.DEFAULT

        /**
         * Same fallback as kpiSettings, here using YoutubeParams.DEFAULT.
         */
        override val params: YoutubeParams = run {
            json["params"]?.asJsonObject?.let {
                gson.fromJson(it, YoutubeParams::class.java)
            }
        } ?: YoutubeParams.DEFAULT

    }
}
