/*
 * Holds the IP lookup fields that Gson fills from an echo response and exposes them through
 * EchoInfo. Each raw field is nullable with a private setter, so it is only set during
 * deserialization. The interface getters turn null strings into empty strings, while the EU flag
 * and the coordinates stay nullable. The IP version is derived once from the IP text.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response

import com.zalrobex.weplansdk.EchoInfo
import com.zalrobex.weplansdk.Event
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class EchoResponse: EchoInfo {

    @Expose
    @SerializedName("asn")
    var asnRaw: String? = null
        /**
         * Private setters keep every raw field read-only to callers. Gson assigns these fields
         * directly through reflection.
         */
        private set

    @Expose
    @SerializedName("asn_org")
    var asnOrgRaw: String? = null
        private set

    @Expose
    @SerializedName("city")
    var cityRaw: String? = null
        private set

    @Expose
    @SerializedName("country")
    var countryRaw: String? = null
        private set

    @Expose
    @SerializedName("country_eu")
    var isCountryEuRaw: Boolean? = null
        private set

    @Expose
    @SerializedName("country_iso")
    var countryIsoRaw: String? = null
        private set

    @Expose
    @SerializedName("ip")
    var ipRaw: String? = null
        private set

    @Expose
    @SerializedName("latitude")
    var latitudeRaw: Double? = null
        private set

    @Expose
    @SerializedName("longitude")
    var longitudeRaw: Double? = null
        private set

    @Expose
    @SerializedName("network")
    var networkRaw: String? = null
        private set

    @Expose
    @SerializedName("region_code")
    var regionCodeRaw: String? = null
        private set

    @Expose
    @SerializedName("region_name")
    var regionNameRaw: String? = null
        private set

    @Expose
    @SerializedName("time_zone")
    var timeZoneRaw: String? = null
        private set

    @Expose
    @SerializedName("zip_code")
    var zipCodeRaw: String? = null
        private set

    /**
     * Computed on the first read of ipVersion and cached afterwards. A missing IP is passed to
     * Event.fromIp as an empty string.
     */
    private val ipVersionLazy: Event by lazy { Event.fromIp(ipRaw ?: "") }

    override val asn: String
        get() = asnRaw ?: ""

    override val asnOrg: String
        get() = asnOrgRaw ?: ""

    override val city: String
        get() = cityRaw ?: ""

    override val country: String
        get() = countryRaw ?: ""

    override val countryIso: String
        get() = countryIsoRaw ?: ""

    /**
     * Returns null when the response had no country_eu field, so callers can tell unknown apart
     * from false.
     */
    override fun isCountryEu(): Boolean? {
        return isCountryEuRaw
    }

    override val ip: String
        get() = ipRaw ?: ""

    override val ipVersion: Event
        get() {
            return ipVersionLazy
        }

    /**
     * The coordinates stay null when absent rather than defaulting to zero.
     */
    override val latitude: Double?
        get() = latitudeRaw

    override val longitude: Double?
        get() = longitudeRaw

    override val network: String
        get() = networkRaw ?: ""

    override val regionCode: String
        get() = regionCodeRaw ?: ""

    override val regionName: String
        get() = regionNameRaw ?: ""

    override val timeZone: String
        get() = timeZoneRaw ?: ""

    override val zipCode: String
        get() = zipCodeRaw ?: ""
}
