/*
 * Converts WifiChannelInfo to and from a Gson JsonObject. The channel width is stored as its raw
 * integer, and the two optional center frequencies are written only when present.
 * JsonWifiChannelInfo reads the values back, mapping the integer through
 * WifiChannelWidth.fromValue and giving absent required fields fixed fallbacks.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WifiChannelInfo
import com.zalrobex.weplansdk.WifiChannelWidth
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class WifiChannelInfoSerializer : ItemSerializer<WifiChannelInfo> {

    override fun serialize(
        src: WifiChannelInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        // Unlike the two settings converters, a null src gives a null result rather than an empty
        // object.
        return src?.let {
            JsonObject().apply {
                with(it) {
                    addProperty("channelWidth", channelWidth.rawValue)
                    addProperty("controlChannelCenterFreq", controlChannelCenterFreq)
                    // Null optional frequencies are left out of the object, and the reader turns a
                    // missing key back into null, so null survives the round trip.
                    operatingChannelCenterFreq?.let { nonNullOperatingCenterFreq ->
                        addProperty("operatingChannelCenterFreq", nonNullOperatingCenterFreq)
                    }
                    secondarySegmentCenterFreq?.let { nonNullSecondarySegment ->
                        addProperty("secondarySegmentCenterFreq", nonNullSecondarySegment)
                    }
                }
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WifiChannelInfo? {
        return json?.let {
            JsonWifiChannelInfo(it as JsonObject)
        }
    }

    class JsonWifiChannelInfo(json: JsonObject) : WifiChannelInfo {
        /**
         * A missing "channelWidth" key gives ChannelWidthUnknown; a present integer is handed to
         * fromValue unchanged.
         */
        override val channelWidth: WifiChannelWidth =
            json["channelWidth"]?.asInt?.let { WifiChannelWidth.fromValue(it) } ?: WifiChannelWidth.ChannelWidthUnknown
        /**
         * A missing control frequency takes the frequency of ScanWifiData.EmptyScanWifiData.EMPTY.
         */
        override val controlChannelCenterFreq: Int =
            json["controlChannelCenterFreq"]?.asInt ?: ScanWifiData.EmptyScanWifiData.EMPTY.frequency
        override val operatingChannelCenterFreq: Int? = json["operatingChannelCenterFreq"]?.asInt
        override val secondarySegmentCenterFreq: Int? = json["secondarySegmentCenterFreq"]?.asInt
    }
}
