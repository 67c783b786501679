/*
 * Turns a ScanWifiSyncable into a JsonObject: DatableKpiSerializer writes the common fields, then
 * the scan list, optional wifi data and location, mobility status and total count are added.
 * Nested values go through a lazily built Gson from ScanWifiGsonInitializer.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.weplansdk.ScanWifiSyncable
import com.zalrobex.weplansdk.WifiDataReadable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ScanWifiSyncableSerializer: JsonSerializer<ScanWifiSyncable> {

    override fun serialize(
        src: ScanWifiSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source yields null.
        src ?: return null

        // A non-null cast: if the base serializer returns null or a non-object element, this
        // throws.
        val jsonObject = datableKpiSerializer.serialize(src, typeOfSrc, context) as JsonObject

        // The TypeToken keeps the element type, so each entry is written by the ScanWifiData
        // adapter.
        jsonObject.add("wifiScanList", gson.toJsonTree(src.scanWifiList, object : TypeToken<List<ScanWifiData>>() {}.type))

        // wifiData and location are added only when present.
        src.wifiData?.apply {
            jsonObject.add("wifiData", gson.toJsonTree(this, WifiDataReadable::class.java))
        }

        src.location?.apply {
            jsonObject.add("location", gson.toJsonTree(this, LocationReadable::class.java))
        }
        
        // mobilityStatus and totalWifiCount are always written.
        jsonObject.addProperty("mobilityStatus", src.mobilityStatus.getStatusName())
        jsonObject.addProperty("totalWifiCount", src.totalWifiCount)

        return jsonObject
    }

    companion object {
        private val gson: Gson by lazy(ScanWifiGsonInitializer)
        private val datableKpiSerializer = DatableKpiSerializer()
    }
}
