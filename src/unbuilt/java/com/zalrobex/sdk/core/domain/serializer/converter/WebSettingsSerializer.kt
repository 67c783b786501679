/*
 * Converts WebSettings to and from JSON: a nested "base" object holds the URL list, ban time and
 * flags, and five top-level objects hold the per-network profiles. One lazily built private Gson,
 * with WebAnalysisSettingsSerializer registered for the whole WebAnalysisSettings hierarchy, is
 * shared by serialize and JsonWebSettings. Profiles are therefore written and read with that
 * serializer's field names and defaults. Reading wraps the object in JsonWebSettings, which fills
 * every absent value from WebSettings.Default or WebAnalysisSettings.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.zalrobex.weplansdk.WebSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class WebSettingsSerializer : ItemSerializer<WebSettings> {

    override fun serialize(
        src: WebSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {

        // A null src yields an empty object, so JsonWebSettings later finds no "base" and no
        // profiles and returns defaults for everything.
        return JsonObject().apply {
            src?.let {
                add("base",
                    JsonObject().apply {
                        // listType carries the List<String> element type that erasure would
                        // otherwise drop, so the array round-trips as strings.
                        add("urlList", gson.toJsonTree(it.getUrlList(), listType))
                        addProperty("banTimeMinutes", it.banTimeMinutes)
                        addProperty("syncTimingInfo", it.syncTimingInfo)
                        addProperty("saveEntryResourceList", it.saveEntryResourceList)
                        addProperty("saveErrorUrls", it.saveErrorUrls)
                    }
                )
                // Each profile goes through the shared gson to WebAnalysisSettingsSerializer,
                // which writes a flat object with loadWaitMillis and maxWaitMillis.
                add("profile2g", gson.toJsonTree(it.profile2g, WebAnalysisSettings::class.java))
                add("profile3g", gson.toJsonTree(it.profile3g, WebAnalysisSettings::class.java))
                add("profile4g", gson.toJsonTree(it.profile4g, WebAnalysisSettings::class.java))
                add("profile5g", gson.toJsonTree(it.profile5g, WebAnalysisSettings::class.java))
                add("profileWifi", gson.toJsonTree(it.profileWifi, WebAnalysisSettings::class.java))
            }
        }
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): WebSettings? {
        return json?.let {
            // Any element that is not a JsonObject fails this cast with ClassCastException.
            JsonWebSettings(it as JsonObject)
        }
    }

    companion object {
        private val listType = object : TypeToken<List<String>>(){}.type
        /**
         * The Gson is not built until the first serialize call or JsonWebSettings read. Kotlin's
         * default synchronized lazy then builds it only once and reuses it.
         */
        private val gsonLazy = lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(WebAnalysisSettings::class.java, WebAnalysisSettingsSerializer())
                .create()
        }
        private val gson: Gson by gsonLazy
    }


    class JsonWebSettings(json: JsonObject): WebSettings {
        private val baseJson = json["base"]?.asJsonObject
        /**
         * The list falls back to WebSettings.Default.getUrlList() when "base" is missing or has no
         * "urlList" array. An empty array that is present in the JSON stays an empty list.
         */
        private val urlList: List<String> = baseJson?.let {
            with(it.getAsJsonArray("urlList")) {
                if (baseJson != null && this != null) {
                    gson.fromJson(this, listType)
                } else {
                    null
                }
            }
        } ?: WebSettings.Default.getUrlList()

        override fun getUrlList(): List<String> = urlList

        override val banTimeMinutes: Int =
            baseJson?.get("banTimeMinutes")?.asInt ?: WebSettings.Default.banTimeMinutes

        override val syncTimingInfo: Boolean =
            baseJson?.get("syncTimingInfo")?.asBoolean ?: WebSettings.Default.syncTimingInfo

        override val saveEntryResourceList: Boolean =
            baseJson?.get("saveEntryResourceList")?.asBoolean ?: WebSettings.Default.saveEntryResourceList

        override val saveErrorUrls: Boolean =
            baseJson?.get("saveErrorUrls")?.asBoolean ?: WebSettings.Default.saveErrorUrls

        /**
         * A present profile object is decoded by WebAnalysisSettingsSerializer, so each missing
         * field inside it takes its own default. For example {"profile4g":{"loadWaitMillis":3000}}
         * keeps the default maxWaitMillis. A missing profile is replaced by
         * WebAnalysisSettings.Default as a whole.
         */
        override val profile2g: WebAnalysisSettings =
            json["profile2g"]?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
        override val profile3g: WebAnalysisSettings =
            json["profile3g"]?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
        override val profile4g: WebAnalysisSettings =
            json["profile4g"]?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
        override val profile5g: WebAnalysisSettings =
            json["profile5g"]?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
        override val profileWifi: WebAnalysisSettings =
            json["profileWifi"]?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
    }
}
