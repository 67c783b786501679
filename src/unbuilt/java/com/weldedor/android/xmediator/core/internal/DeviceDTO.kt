/*
 * Carries device, network, memory and locale details as a Gson-mapped object whose JSON keys come
 * from the SerializedName annotations. The Factory companion builds one by copying each value out
 * of a PlacementInfo2. Every property is private, so the values leave this class only through
 * serialization or the generated data-class members such as toString and equality.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Only the web view, private DNS, DNS server list, VPN and installer package fields are nullable;
 * every other value must be present when an instance is built.
 */
data class DeviceDTO(
    @SerializedName("country") private val country: String,
    @SerializedName("ua") private val ua: String,
    @SerializedName("device_type") private val deviceType: String,
    @SerializedName("orientation") private val orientation: String,
    @SerializedName("make") private val make: String,
    @SerializedName("model") private val model: String,
    @SerializedName("os") private val os: String,
    @SerializedName("osv") private val osv: String,
    @SerializedName("osvr") private val osvr: String,
    @SerializedName("hwv") private val hwv: String,
    @SerializedName("h") private val h: Int,
    @SerializedName("w") private val w: Int,
    @SerializedName("ppi") private val ppi: Int,
    @SerializedName("ifa") private val ifa: String,
    @SerializedName("x_ifa") private val xifa: String,
    @SerializedName("connection_type") private val connectionType: String,
    @SerializedName("memory_total") private val memoryTotal: Int,
    @SerializedName("memory_free") private val memoryFree: Int,
    @SerializedName("memory_threshold") private val memoryThreshold: Int,
    @SerializedName("language") private val language: String,
    @SerializedName("web_view_package") private val webViewPackage: String?,
    @SerializedName("web_view_version") private val webViewVersion: String?,
    @SerializedName("carrier") private val carrier: String,
    @SerializedName("private_dns_active") private val privateDnsActive: Boolean?,
    @SerializedName("private_dns_server") private val privateDnsServer: String?,
    @SerializedName("dns_servers") private val dnsServers: String?,
    @SerializedName("vpn_active") private val vpnActive: Boolean?,
    @SerializedName("installer_package") private val installerPackage: String?
) {
    // A named companion, so Java callers reach the builder as DeviceDTO.Factory.fromResponse
    // rather than through the default Companion name.
    companion object Factory {
        /**
         * Copies field by field without changing any value; the only name changes are height to h
         * and width to w, so a source height of 1920 is serialized under the key "h".
         */
        fun fromResponse(source: PlacementInfo2): DeviceDTO = DeviceDTO(
            country = source.country,
            ua = source.ua,
            deviceType = source.deviceType,
            orientation = source.orientation,
            make = source.make,
            model = source.model,
            os = source.os,
            osv = source.osv,
            osvr = source.osvr,
            hwv = source.hwv,
            h = source.height,
            w = source.width,
            ppi = source.ppi,
            ifa = source.ifa,
            xifa = source.xifa,
            connectionType = source.connectionType,
            memoryTotal = source.memoryTotal,
            memoryFree = source.memoryFree,
            memoryThreshold = source.memoryThreshold,
            language = source.language,
            webViewPackage = source.webViewPackage,
            webViewVersion = source.webViewVersion,
            carrier = source.carrier,
            privateDnsActive = source.privateDnsActive,
            privateDnsServer = source.privateDnsServer,
            dnsServers = source.dnsServers,
            vpnActive = source.vpnActive,
            installerPackage = source.installerPackage
        )
    }
}
