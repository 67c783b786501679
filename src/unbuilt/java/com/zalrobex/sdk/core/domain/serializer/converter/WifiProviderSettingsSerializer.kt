/*
 * Converts WifiProviderSettings to and from Gson JSON trees, with JsonSettings as the read side.
 * serialize writes every setting, storing the update date as its millis and the three SSID lists
 * as JSON arrays. JsonSettings reads each key on its own and uses the WifiProviderSettings.Default
 * value for any key that is missing. Null input gives null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.WifiProviderSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class WifiProviderSettingsSerializer : ItemSerializer<WifiProviderSettings> {

    companion object {

        /**
         * Holds List<String> as a runtime Type so Gson writes and reads the lists as string arrays
         * despite type erasure.
         */
        private val stringListType: Type = object : TypeToken<List<String>>() {}.type

        private val gson: Gson = GsonBuilder().create()

    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WifiProviderSettings? {
        if (json == null) return null

        return JsonSettings(json as JsonObject)
    }

    override fun serialize(
        src: WifiProviderSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null settings object gives null rather than an empty JSON object.
        if (src == null) return null

        return JsonObject().apply {
            addProperty("ssidInfoEnabled", src.ssidInfoEnabled)

            // Stored as the date's millis and rebuilt with WeplanDate(millis) on read.
            addProperty("databaseUpdateMillis", src.databaseUpdateDate.millis)

            addProperty("unknownWifiValidDays", src.unknownWifiValidDays)
            addProperty("knownWifiValidDays", src.knownWifiValidDays)

            addProperty("updateOnInvalidation", src.updateOnInvalidation)

            // The lists are always written, even when empty, so an empty list reads back as empty
            // rather than falling back to the default.
            add("wifiOffloadingSsidList", gson.toJsonTree(src.wifiOffloadingSsidList, stringListType))
            add("wifiOffloadingSsidHashList", gson.toJsonTree(src.wifiOffloadingSsidHashList, stringListType))
            add("wifiNormalizedSsidAllowedHashList", gson.toJsonTree(src.wifiNormalizedSsidAllowedHashList, stringListType))
        }
    }

    /**
     * Each property is read once in the constructor, and a missing key uses the matching
     * WifiProviderSettings.Default value; for example, {"knownWifiValidDays": 5} gives 5 there and
     * defaults for every other setting.
     */
    class JsonSettings(json: JsonObject) : WifiProviderSettings {

        private val ssidInfoEnabled: Boolean = json["ssidInfoEnabled"]?.asBoolean ?: WifiProviderSettings.Default.ssidInfoEnabled
        private val databaseUpdateDate: WeplanDate = json["databaseUpdateMillis"]?.asLong?.let { WeplanDate(it) } ?: WifiProviderSettings.Default.databaseUpdateDate
        private val unknownWifiValidDays: Int = json["unknownWifiValidDays"]?.asInt ?: WifiProviderSettings.Default.unknownWifiValidDays
        private val knownWifiValidDays: Int = json["knownWifiValidDays"]?.asInt ?: WifiProviderSettings.Default.knownWifiValidDays
        private val updateOnInvalidation: Boolean = json["updateOnInvalidation"]?.asBoolean ?: WifiProviderSettings.Default.updateOnInvalidation

        /**
         * asJsonArray makes a present value that is not an array throw; only a missing key falls
         * back to the default list.
         */
        private val wifiOffloadingSsidList: List<String> = json["wifiOffloadingSsidList"]?.asJsonArray?.let {
            gson.fromJson<List<String>>(it, stringListType)
        } ?: WifiProviderSettings.Default.wifiOffloadingSsidList

        private val wifiOffloadingSsidHashList: List<String> = json["wifiOffloadingSsidHashList"]?.asJsonArray?.let {
            gson.fromJson<List<String>>(it, stringListType)
        } ?: WifiProviderSettings.Default.wifiOffloadingSsidHashList

        private val wifiNormalizedSsidAllowedHashList: List<String> = json["wifiNormalizedSsidAllowedHashList"]?.asJsonArray?.let {
            gson.fromJson<List<String>>(it, stringListType)
        } ?: WifiProviderSettings.Default.wifiNormalizedSsidAllowedHashList

        override fun getSsidInfoEnabled(): Boolean = ssidInfoEnabled

        override fun getDatabaseUpdateDate(): WeplanDate = databaseUpdateDate

        override fun getUnknownWifiValidDays(): Int = unknownWifiValidDays

        override fun getKnownWifiValidDays(): Int = knownWifiValidDays

        override fun getUpdateOnInvalidation(): Boolean = updateOnInvalidation

        /**
         * Validity is not decided here; it is delegated to WifiProviderSettings.Defaults with this
         * object.
         */
        override fun isValid(): Boolean = WifiProviderSettings.Defaults.isValid(this)

        override fun getWifiOffloadingSsidList(): List<String> = wifiOffloadingSsidList

        override fun getWifiOffloadingSsidHashList(): List<String> = wifiOffloadingSsidHashList

        override fun getWifiNormalizedSsidAllowedHashList(): List<String> = wifiNormalizedSsidAllowedHashList
    }

}
