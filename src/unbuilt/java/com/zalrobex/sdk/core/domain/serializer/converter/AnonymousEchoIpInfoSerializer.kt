/*
 * Converts an IpInfoModel to and from a flat Gson JsonObject for the ItemSerializer contract.
 * serialize writes only the string fields that are non-empty and the EU flag only when it is
 * non-null, but it writes ipVersion every time. Reading goes the other way through the nested
 * IpInfo class. IpInfo fills each absent key from IpInfoModel.Default and an absent ipVersion with
 * IpVersion.Unknown. The private Field object holds the key names, and both directions share it,
 * so renaming a key there changes the stored format and the parsed format together.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.IpInfoModel
import com.zalrobex.weplansdk.IpVersion
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class AnonymousEchoIpInfoSerializer : ItemSerializer<IpInfoModel> {

    /**
     * A null element yields null, and anything else is cast to JsonObject, so an array or a
     * primitive here fails the cast. The actual field mapping is deferred to the IpInfo
     * constructor.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): IpInfoModel? {
        json ?: return null

        return IpInfo(json as JsonObject)
    }

    override fun serialize(src: IpInfoModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        val jsonObject = JsonObject()
        // Each string block adds its key only when the value is non-empty. For example, country ""
        // with city "Madrid" produces no "country" key but does produce "city", so readers see
        // absence rather than an empty string.
        src.country.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.country, this)
            }
        }
        src.countryIso.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.countryIso, this)
            }
        }
        // isCountryEu is nullable, so the key is skipped when it is null. False is still written.
        src.isCountryEu.run {
            if (this != null) {
                jsonObject.addProperty(Field.countryEu, this)
            }
        }
        src.regionName.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.regionName, this)
            }
        }
        src.regionCode.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.regionCode, this)
            }
        }
        src.zipCode.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.zipCode, this)
            }
        }
        src.city.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.city, this)
            }
        }
        src.timeZone.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.timezone, this)
            }
        }
        src.asn.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.asn, this)
            }
        }
        src.asnOrg.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.asnOrg, this)
            }
        }
        // The network value is stored under the key "cidr", not "network", and IpInfo reads it
        // back from the same key.
        src.network.run {
            if (this.isNotEmpty()) {
                jsonObject.addProperty(Field.cidr, this)
            }
        }

        // ipVersion is written unconditionally as its numeric value, so a serialized object always
        // carries at least this one key.
        jsonObject.addProperty(Field.ipVersion, src.ipVersion.value)

        return jsonObject

    }

    private object Field {
        const val country = "country"
        const val countryIso = "countryIso"
        const val countryEu = "isCountryEU"
        const val regionName = "regionName"
        const val regionCode = "regionCode"
        const val zipCode = "zipCode"
        const val city = "city"
        const val timezone = "timeZone"
        const val asn = "asn"
        const val asnOrg = "asnOrg"
        const val cidr = "cidr"
        const val ipVersion = "ipVersion"
    }

    /**
     * Every property is read eagerly in the constructor. A key that is missing, whether omitted by
     * serialize or never present, falls back to the matching IpInfoModel.Default value, so absent
     * input never leaves a property unset.
     */
    internal class IpInfo(json: JsonObject) : IpInfoModel {
        override val country: String = json.get(Field.country)?.asString ?: IpInfoModel.Default.country
        override val countryIso: String = json.get(Field.countryIso)?.asString ?: IpInfoModel.Default.countryIso
        override val isCountryEu: Boolean? = json.get(Field.countryEu)?.asBoolean ?: IpInfoModel.Default.isCountryEu
        override val regionName: String = json.get(Field.regionName)?.asString ?: IpInfoModel.Default.regionName
        override val regionCode: String = json.get(Field.regionCode)?.asString ?: IpInfoModel.Default.regionCode
        override val zipCode: String = json.get(Field.zipCode)?.asString ?: IpInfoModel.Default.zipCode
        override val city: String = json.get(Field.city)?.asString ?: IpInfoModel.Default.city
        override val timeZone: String = json.get(Field.timezone)?.asString ?: IpInfoModel.Default.timeZone
        override val asn: String = json.get(Field.asn)?.asString ?: IpInfoModel.Default.asn
        override val asnOrg: String = json.get(Field.asnOrg)?.asString ?: IpInfoModel.Default.asnOrg
        override val network: String = json.get(Field.cidr)?.asString ?: IpInfoModel.Default.network
        /**
         * The stored integer is mapped back through IpVersion.fromValue. Only a missing key falls
         * back to IpVersion.Unknown here.
         */
        override val ipVersion: IpVersion = json.get(Field.ipVersion)?.run {
            IpVersion.fromValue(asInt)
        } ?: IpVersion.Unknown
    }
}
