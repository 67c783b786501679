/*
 * Describes one access point from a Wi-Fi scan, adding signal strength, names, capabilities and
 * time to the channel data it inherits. Its companion converts lists of these to and from JSON
 * through one mapper built on first use. A singleton implements every field with fixed values.
 */
package com.zalrobex.sdk.core.domain.controller.data.wifi.scan

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.JsonMapper
import com.zalrobex.weplansdk.WifiChannelInfo
import com.zalrobex.weplansdk.WifiChannelWidth
import com.google.gson.reflect.TypeToken

interface ScanWifiData : WifiChannelInfo {
    val rssi: Int
    val timestamp: Long
    val ssid: String
    val bssid: String
    val capabilities: String
    val date: WeplanDate

    companion object {

        private val parserLazy: Lazy<JsonMapper> =
            lazy { GsonFactory.getMapper(ScanWifiData::class.java) }

        private val listTypeToken = object : TypeToken<List<ScanWifiData>>() {}

        private fun getParser(): JsonMapper = parserLazy.value
        fun fromJson(json: String?): List<ScanWifiData> {
            // A null input or a null parse result gives an empty list.
            return (json?.let { getParser().fromJson(it, listTypeToken) }) ?: listOf()
        }

        fun toJson(payload: List<ScanWifiData>): String {
            return getParser().toJson(payload, listTypeToken)
        }
    }

    object EmptyScanWifiData : ScanWifiData {
        override val rssi: Int = -1
        override val timestamp: Long = Long.MAX_VALUE
        override val channelWidth: WifiChannelWidth = WifiChannelWidth.ChannelWidthUnknown
        override val ssid: String = ""
        override val bssid: String = ""
        override val frequency: Int = -1
        override val capabilities: String = ""
        /**
         * A new WeplanDate at 0 is built on each read rather than stored.
         */
        override val date: WeplanDate
            get() = WeplanDate(0L)
        override val centerFrequency: Int? = null
        override val channel: Int? = null
    }

}
