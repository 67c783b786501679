/*
 * Converts WifiData to and from Gson JSON trees, writing optional values only when they are
 * present and reading them back into JsonWifiData, a read-only WifiData filled in its constructor.
 * serialize writes scalar fields directly and passes the performance, router and channel
 * sub-objects to a shared Gson instance. That instance uses this file's
 * WifiDataPerformanceSerializer plus RouterInfoSerializer and WifiChannelInfoSerializer, and
 * JsonWifiData uses the same instance to rebuild those sub-objects. Keys written by serialize
 * match the keys JsonWifiData reads, except channel and band, which are written but recomputed on
 * read. Performance counters and averages each come back only as complete groups of four values.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PerformanceAverages
import com.zalrobex.weplansdk.PerformanceCounters
import com.zalrobex.weplansdk.RouterInfo
import com.zalrobex.weplansdk.WifiBand
import com.zalrobex.weplansdk.WifiChannelInfo
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.WifiDataPerformance
import com.zalrobex.weplansdk.WifiSecurity
import com.zalrobex.weplansdk.WifiStandard
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

class WifiDataSerializer : ItemSerializer<WifiData> {

    /**
     * True when at least one of the two performance groups is present; a record with neither gets
     * no performance key at all rather than an empty object.
     */
    private val WifiDataPerformance.hasPerformanceData: Boolean
        get() = this.averages() != null || this.counters() != null

    companion object {

        /**
         * Shared by serialize and by JsonWifiData's constructor, so each nested value is written
         * and read by the same registered adapter.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(WifiDataPerformance::class.java, WifiDataPerformanceSerializer())
            .registerTypeAdapter(RouterInfo::class.java, RouterInfoSerializer())
            .registerTypeAdapter(WifiChannelInfo::class.java, WifiChannelInfoSerializer())
            .create()

    }

    /**
     * All reading happens in the JsonWifiData constructor, so a non-object element fails the cast
     * here, and a missing frequency, linkSpeed or rssi throws here rather than on a later getter
     * call.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): WifiData {
        return JsonWifiData(json as JsonObject)
    }

    override fun serialize(src: WifiData, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonObject().apply {
            // Empty strings are skipped rather than written; JsonWifiData reads a missing ssid,
            // bssid or hash as an empty string, so the round trip still gives the same value.
            if (src.wifiSsid.isNotEmpty()) {
                addProperty("ssid", src.wifiSsid)
            }

            val ssidHash = src.ssidHash
            if (ssidHash.isNotEmpty()) {
                addProperty("ssidHash", ssidHash)
            }

            val normalizedSsidHash = src.normalizedSsidHash
            if (normalizedSsidHash.isNotEmpty()) {
                addProperty("normalizedSsidHash", normalizedSsidHash)
            }

            // A null id leaves the key out, and JsonWifiData reads a missing id back as null.
            src.id?.let { addProperty("id", it) }

            if (src.wifiBssid.isNotEmpty()) {
                addProperty("bssid", src.wifiBssid)
            }

            // Always written; frequency, linkSpeed and rssi must be present for JsonWifiData to be
            // constructed.
            addProperty("frequency", src.frequency)
            addProperty("linkSpeed", src.linkSpeed)
            addProperty("rssi", src.rssi)
            // channel and band are written for readers of the JSON but never read back;
            // JsonWifiData answers them through WifiData.Defaults instead.
            addProperty("channel", src.channel)
            addProperty("band", src.band.value)

            // The provider name and IPv6 flag are written only inside this block, so a record
            // without provider info reads back as an empty name and false.
            if (src.hasWifiProviderInfo()) {
                addProperty("wifiProvider", src.wifiProviderName)
                addProperty("supportsIpv6", src.supportsIpV6())

                val wifiProviderAsn = src.wifiProviderAsn
                if (wifiProviderAsn.isNotEmpty()) {
                    addProperty("wifiProviderAsn", wifiProviderAsn)
                }

                src.wifiProviderCidr?.let {
                    addProperty("cidr", it)
                }
            }

            // src itself is passed as the WifiDataPerformance, so the registered
            // WifiDataPerformanceSerializer reads its counters() and averages() and nests them
            // under one key.
            if (src.hasPerformanceData) {
                add("performance", gson.toJsonTree(src, WifiDataPerformance::class.java))
            }

            // Each optional link speed is written only when non-null, and JsonWifiData reads a
            // missing key as null, so an absent value stays distinct from zero.
            src.rxLinkSpeedMbps?.let { addProperty("rxLinkSpeedMbps", it) }
            src.maxSupportedRxLinkSpeedMbps?.let { addProperty("maxSupportedRxLinkSpeedMbps", it) }
            src.txLinkSpeedMbps?.let { addProperty("txLinkSpeedMbps", it) }
            src.maxSupportedTxLinkSpeedMbps?.let { addProperty("maxSupportedTxLinkSpeedMbps", it) }

            addProperty("standard", src.standard.value)
            addProperty("security", src.security.value)

            src.carrierWifi?.let { addProperty("isCarrierWifi", it) }

            addProperty("isWifiOffloading", src.isWifiOffloading)

            // An empty RouterInfo is dropped; on read a missing key becomes RouterInfo.Empty, so
            // both cases come back as the same value.
            src.routerInfo.takeIf { !it.isEmpty() }?.let { routerInfo ->
                add("routerInfo", gson.toJsonTree(routerInfo, RouterInfo::class.java))
            }

            src.channelInfo?.let { channelInfo ->
                add("channelInfo", gson.toJsonTree(channelInfo, WifiChannelInfo::class.java))
            }
        }
    }

    /**
     * Every field is read once in the constructor, and the getters return the stored values.
     */
    class JsonWifiData(json: JsonObject) : WifiData {

        /**
         * ssid and bssid use has/get while the other strings use the index operator with ?:; both
         * give an empty string when the key is missing.
         */
        private val ssid: String = if (json.has("ssid")) json.get("ssid").asString else ""
        private val ssidHash: String = json["ssidHash"]?.asString ?: ""
        private val normalizedSsidHash: String = json["normalizedSsidHash"]?.asString ?: ""
        private val id: String? = json["id"]?.asString
        private val bssid: String = if (json.has("bssid")) json.get("bssid").asString else ""
        /**
         * There is no default here: a missing key makes get return null and asInt then throws, so
         * these three keys are mandatory.
         */
        private val frequency: Int = json.get("frequency").asInt
        private val linkSpeed: Int = json.get("linkSpeed").asInt
        private val rssi: Int = json.get("rssi").asInt
        private val wifiProvider: String = json["wifiProvider"]?.asString ?: ""
        private val supportsIpv6: Boolean = json["supportsIpv6"]?.asBoolean ?: false
        private val wifiProviderAsn: String = json["wifiProviderAsn"]?.asString ?: ""
        private val cidr: String? = json["cidr"]?.asString
        private val rxLinkSpeedMbps: Int? = json["rxLinkSpeedMbps"]?.asInt
        private val maxSupportedRxLinkSpeedMbps: Int? = json["maxSupportedRxLinkSpeedMbps"]?.asInt
        private val txLinkSpeedMbps: Int? = json["txLinkSpeedMbps"]?.asInt
        private val maxSupportedTxLinkSpeedMbps: Int? = json["maxSupportedTxLinkSpeedMbps"]?.asInt
        /**
         * A missing standard or security falls back to the unknown value; for example, no standard
         * key gives WS_UNKNOWN, while a present number goes through fromValue.
         */
        private val standard: WifiStandard = json["standard"]?.asInt?.let { WifiStandard.fromValue(it) } ?: WifiStandard.WS_UNKNOWN
        private val security: WifiSecurity = json["security"]?.asInt?.let { WifiSecurity.fromValue(it) } ?: WifiSecurity.UNKNOWN
        /**
         * Missing flags take the WifiData.Default values instead of null or false.
         */
        private val carrierWifi: Boolean? = json["isCarrierWifi"]?.asBoolean ?: WifiData.Default.carrierWifi
        private val wifiOffloading: Boolean = json["isWifiOffloading"]?.asBoolean ?: WifiData.Default.isWifiOffloading
        /**
         * Parsed through the shared gson, which hands the object to WifiDataPerformanceSerializer;
         * counters() and averages() below read from the result, and a missing key makes both null.
         */
        private val performance: WifiDataPerformance? = json["performance"]?.asJsonObject?.let { gson.fromJson(it, WifiDataPerformance::class.java) }
        private val routerInfo: RouterInfo = json["routerInfo"]?.asJsonObject?.let { gson.fromJson(it, RouterInfo::class.java) } ?: RouterInfo.Empty
        private val channelInfo: WifiChannelInfo? = json["channelInfo"]?.asJsonObject?.let { gson.fromJson(it, WifiChannelInfo::class.java) }

        /**
         * channel, band, the BSSID and provider checks, the JSON string and validity are not
         * stored; each delegates to WifiData.Defaults with this object.
         */
        override fun getChannel(): Int = WifiData.Defaults.channel(this)

        override fun getBand(): WifiBand = WifiData.Defaults.band(this)

        override fun isUnknownBssid(): Boolean = WifiData.Defaults.isUnknownBssid(this)

        override fun getFrequency(): Int = frequency

        override fun isWifiOffloading(): Boolean = wifiOffloading

        /**
         * The JSON carries no private IP, so this always returns an empty string.
         */
        override fun getPrivateIp(): String = ""

        override fun getLinkSpeed(): Int = linkSpeed

        override fun getWifiBssid(): String = bssid

        override fun getWifiProviderAsn(): String = wifiProviderAsn

        override fun getWifiProviderCidr(): String? = cidr

        override fun getWifiProviderName(): String = wifiProvider

        override fun getWifiSsid(): String = ssid

        override fun getId(): String? = id

        override fun getNormalizedSsidHash(): String = normalizedSsidHash

        override fun hasWifiProviderInfo(): Boolean = WifiData.Defaults.hasWifiProviderInfo(this)

        override fun getSsidHash(): String = ssidHash

        override fun getRssi(): Int = rssi

        override fun getRouterInfo(): RouterInfo = routerInfo

        override fun getMaxSupportedTxLinkSpeedMbps(): Int? = maxSupportedTxLinkSpeedMbps

        override fun getTxLinkSpeedMbps(): Int? = txLinkSpeedMbps

        override fun counters(): PerformanceCounters? = performance?.counters()

        override fun getMaxSupportedRxLinkSpeedMbps(): Int? = maxSupportedRxLinkSpeedMbps

        override fun supportsIpV6(): Boolean = supportsIpv6

        override fun getChannelInfo(): WifiChannelInfo? = channelInfo

        override fun toJsonString(): String = WifiData.Defaults.toJsonString(this)

        override fun isValid(): Boolean = WifiData.Defaults.isValid(this)

        override fun getCarrierWifi(): Boolean? = carrierWifi

        override fun getStandard(): WifiStandard = standard

        override fun averages(): PerformanceAverages? = performance?.averages()

        override fun getSecurity(): WifiSecurity = security

        override fun getRxLinkSpeedMbps(): Int? = rxLinkSpeedMbps
    }

    /**
     * Writes a performance record as up to eight flat numeric keys and reads it back into
     * JsonPerformanceData.
     */
    class WifiDataPerformanceSerializer : ItemSerializer<WifiDataPerformance> {

        class JsonPerformanceData(json: JsonObject) : WifiDataPerformance {
            private val rxSuccess: Long? = json["rxSuccess"]?.asLong
            private val txSuccess: Long? = json["txSuccess"]?.asLong
            private val txBad: Long? = json["txBad"]?.asLong
            private val txRetries: Long? = json["txRetries"]?.asLong

            private val rxSuccessfulAvg: Double? = json["rxSuccessfulAvg"]?.asDouble
            private val txSuccessfulAvg: Double? = json["txSuccessfulAvg"]?.asDouble
            private val txLostAvg: Double? = json["txLostAvg"]?.asDouble
            private val txRetriedAvg: Double? = json["txRetriedAvg"]?.asDouble

            /**
             * Counters exist only when all four values are present; if any one is missing,
             * counters() returns null and the other three are dropped. The null checks let the
             * anonymous object return the values as non-null Long.
             */
            private val counters: PerformanceCounters? = if (rxSuccess != null && txSuccess != null && txBad != null && txRetries != null) {
                object: PerformanceCounters {
                    override fun rxSuccess(): Long = rxSuccess
                    override fun txSuccess(): Long = txSuccess
                    override fun txBad(): Long = txBad
                    override fun txRetries(): Long = txRetries
                }
            } else null

            /**
             * The four averages follow the same all-or-nothing rule; for example, JSON with
             * rxSuccessfulAvg, txSuccessfulAvg and txLostAvg but no txRetriedAvg gives null
             * averages.
             */
            private val averages: PerformanceAverages? = if (rxSuccessfulAvg != null && txSuccessfulAvg != null && txLostAvg != null && txRetriedAvg != null) {
                object: PerformanceAverages {
                    override fun txLostAvg(): Double = txLostAvg
                    override fun rxSuccessfulAvg(): Double = rxSuccessfulAvg
                    override fun txSuccessfulAvg(): Double = txSuccessfulAvg
                    override fun txRetriedAvg(): Double = txRetriedAvg
                }
            } else null

            override fun counters(): PerformanceCounters? = counters
            override fun averages(): PerformanceAverages? = averages

        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): WifiDataPerformance? {
            // A null element gives a null performance instead of an exception.
            if (json == null) return null

            return JsonPerformanceData(json as JsonObject)
        }

        override fun serialize(
            src: WifiDataPerformance?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            // A null src or an absent group leaves its keys out; with neither group the result is
            // an empty object, which WifiDataSerializer avoids by checking hasPerformanceData
            // first.
            return JsonObject().apply {
                src?.counters()?.let { counters ->
                    addProperty("rxSuccess", counters.rxSuccess())
                    addProperty("txSuccess", counters.txSuccess())
                    addProperty("txBad", counters.txBad())
                    addProperty("txRetries", counters.txRetries())
                }

                src?.averages()?.let { averages ->
                    addProperty("rxSuccessfulAvg", averages.rxSuccessfulAvg())
                    addProperty("txSuccessfulAvg", averages.txSuccessfulAvg())
                    addProperty("txLostAvg", averages.txLostAvg())
                    addProperty("txRetriedAvg", averages.txRetriedAvg())
                }
            }

        }

    }


}
