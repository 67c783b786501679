/*
 * Converts Wifi scan settings (a maximum count, two ban times and a minimum RSSI) to and from a
 * JSON object. ScanWifiSettings reads each key once when it is constructed and uses
 * ScanWifiConfig.Default for any key that is missing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ScanWifiConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class ScanWifiSettingsSerializer: ItemSerializer<ScanWifiConfig> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ScanWifiConfig? {
        // A null element gives null. Any other element must be a JsonObject, or the cast throws.
        return when(json) {
            null -> null
            else -> ScanWifiSettings(json as JsonObject)
        }
    }

    override fun serialize(
        src: ScanWifiConfig?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        val item = when(src) {
            null -> return null
            else -> src
        }

        // The keys here match the ones ScanWifiSettings reads, so a written object reads back to
        // the same values.
        return JsonObject().apply {
            addProperty("maxWifi", item.getMaxWifi())
            addProperty("banTime", item.getBanTime())
            addProperty("forceScanBanTime", item.getForceScanBanTime())
            addProperty("minWifiRssi", item.getMinWifiRssi())
        }
    }

    /**
     * Each field defaults on its own. For example, {"maxWifi": 10} keeps 10 and takes the default
     * ban times and RSSI floor.
     */
    class ScanWifiSettings(json: JsonObject): ScanWifiConfig {
        private val maxWifi: Int = json["maxWifi"]?.asInt ?: ScanWifiConfig.Default.getMaxWifi()
        private val banTime: Long = json["banTime"]?.asLong ?: ScanWifiConfig.Default.getBanTime()
        private val forceScanBanTime: Long = json["forceScanBanTime"]?.asLong ?: ScanWifiConfig.Default.getForceScanBanTime()
        private val minWifiRssi: Int = json["minWifiRssi"]?.asInt ?: ScanWifiConfig.Default.getMinWifiRssi()


        override fun getMaxWifi(): Int {
            return maxWifi
        }

        override fun getBanTime(): Long {
            return banTime
        }

        override fun getForceScanBanTime(): Long {
            return forceScanBanTime
        }

        override fun getMinWifiRssi(): Int {
            return minWifiRssi
        }
    }
}
