/*
 * Converts a router description to and from a flat JSON object. The device type and each service
 * are stored as their string values, with the services held in a JSON array. Deserializing builds
 * a RouterInfo that reads every key once at construction and fills any missing one from
 * RouterDescription.Default, Unknown, or an empty list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.RouterDescription
import com.zalrobex.weplansdk.RouterDeviceType
import com.zalrobex.weplansdk.RouterService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class RouterInfoSerializer: ItemSerializer<RouterDescription> {

    companion object {
        /**
         * A plain Gson with no adapters, used only to move the service list between a JSON array
         * and List<String>. stringListType keeps the element type that erasure would otherwise
         * lose.
         */
        private val gson: Gson = GsonBuilder().create()
        private val stringListType: Type = object: TypeToken<List<String>>() {}.type
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RouterDescription? {
        // A null element gives null. Any other element is cast to JsonObject, which throws if it
        // is not one.
        return when(json) {
            null -> null
            else -> RouterInfo(json as JsonObject)
        }
    }

    override fun serialize(
        src: RouterDescription?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        val item = when(src) {
            null -> return null
            else -> src
        }

        return JsonObject().apply {
            // The enum is stored as its string value, so RouterDeviceType.fromValue can map it
            // back in RouterInfo.
            addProperty("deviceType", item.getDeviceType().getValue())
            addProperty("friendlyName", item.getFriendlyName())
            addProperty("manufacturer", item.getManufacturer())
            addProperty("manufacturerUrl", item.getManufacturerUrl())
            addProperty("modelName", item.getModelName())
            addProperty("modelDescription", item.getModelDescription())
            addProperty("modelUrl", item.getModelUrl())
            addProperty("modelNumber", item.getModelNumber())
            // Services are written as their string values. Because RouterInfo drops Unknown on
            // reading, a written list that contains Unknown comes back shorter.
            add("serviceList", gson.toJsonTree(item.getServiceList().map { it.getValue() }, stringListType))
        }
    }

    class RouterInfo(json: JsonObject): RouterDescription {
        /**
         * A missing "deviceType" key gives RouterDeviceType.Unknown.
         */
        private val deviceType: RouterDeviceType = json["deviceType"]?.asString?.let {
            RouterDeviceType.fromValue(it)
        } ?: RouterDeviceType.Unknown

        private val friendlyName: String = json["friendlyName"]?.asString ?: RouterDescription.Default.getFriendlyName()
        private val manufacturer: String = json["manufacturer"]?.asString ?: RouterDescription.Default.getManufacturer()
        private val manufacturerUrl: String = json["manufacturerUrl"]?.asString ?: RouterDescription.Default.getManufacturerUrl()
        private val modelName: String = json["modelName"]?.asString ?: RouterDescription.Default.getModelName()
        private val modelDescription: String = json["modelDescription"]?.asString ?: RouterDescription.Default.getModelDescription()
        private val modelUrl: String = json["modelUrl"]?.asString ?: RouterDescription.Default.getModelUrl()
        private val modelNumber: String = json["modelNumber"]?.asString ?: RouterDescription.Default.getModelNumber()
        /**
         * Each string is mapped through RouterService.fromValue, and Unknown results are removed.
         * For example, two known values plus one other that maps to Unknown give a list of two. A
         * missing key gives an empty list.
         */
        private val serviceList: List<RouterService> = json["serviceList"]?.asJsonArray?.let {
            gson.fromJson<List<String>>(it, stringListType).map { string ->
                RouterService.fromValue(string)
            }.filter { service -> service != RouterService.Unknown }
        } ?: emptyList()

        override fun getModelDescription(): String {
            return modelDescription
        }

        override fun getManufacturer(): String {
            return manufacturer
        }

        override fun getManufacturerUrl(): String {
            return manufacturerUrl
        }

        override fun getModelName(): String {
            return modelName
        }

        override fun getModelNumber(): String {
            return modelNumber
        }

        override fun getFriendlyName(): String {
            return friendlyName
        }

        override fun getModelUrl(): String {
            return modelUrl
        }

        override fun getDeviceType(): RouterDeviceType {
            return deviceType
        }

        override fun getServiceList(): List<RouterService> {
            return serviceList
        }

    }
}
